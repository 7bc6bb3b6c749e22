/* Stand-in for the assistant base SDK's ServiceManager (outside code): nothing runs behind start here. */
package com.tencent.tmassistantbase.service;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
