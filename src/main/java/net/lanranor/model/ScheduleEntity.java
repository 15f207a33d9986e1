package net.lanranor.model;

/**
 * An entity that takes a slot of time (milliseconds) and can carry a local alarm.
 */
public abstract class ScheduleEntity extends Entity {
    /**
     * Both dates are in milliseconds; nothing here checks that the end comes after the start.
     */
    private long startDate;
    private long endDate;
    private boolean alarm;

    public ScheduleEntity(String entity) {
        super(entity);
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public boolean hasAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }
}
