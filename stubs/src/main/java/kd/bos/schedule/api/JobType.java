// Stand-in for the platform's job types (stubs/ replaces the host platform).
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
