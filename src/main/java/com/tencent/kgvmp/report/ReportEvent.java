package com.tencent.kgvmp.report;

/**
 * The events the bridge reports, with the event id TDM files them under.
 */
public enum ReportEvent {
    DATA("TGPA_DATA", "1"),
    TRANSITION("TGPA_TRANSITION", "2"),
    FPS("TGPA_FPS", "3"),
    VENDOR_LEVEL("TGPA_VENDOR_LEVEL", "4"),
    THREAD_AFFINITY("TGPA_THREAD_AFFINITY", "5");

    private final String name;
    private final String eventId;

    ReportEvent(String name, String eventId) {
        this.name = name;
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public String getEventId() {
        return eventId;
    }
}
