/* Stand-in for the assistant base SDK's DownloadClientListener (outside code): the callbacks its client makes are not used here. */
package com.tencent.tmassistantbase.client.listener;

public interface DownloadClientListener {
}
