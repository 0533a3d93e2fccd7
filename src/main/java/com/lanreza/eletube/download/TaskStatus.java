/*
 * Download task states with a numeric code form used when VideoTask is parceled. toCode and
 * fromCode map each constant to one code and back, so every constant survives a round trip.
 */
package com.lanreza.eletube.download;

public enum TaskStatus {
    PENDING,
    DOWNLOADING,
    FAILURE,
    CANCELED,
    PAUSE,
    DONE;

    public static int toCode(TaskStatus taskStatus) {
        int code;
        switch (taskStatus) {
            case PENDING:
                code = 5;
                break;
            case DOWNLOADING:
                code = 1;
                break;
            case FAILURE:
            // Unreachable for a constant; a null argument throws NullPointerException from the
            // switch instead.
            default:
                code = 2;
                break;
            case CANCELED:
                code = 3;
                break;
            case PAUSE:
                code = 4;
                break;
            case DONE:
                code = 9;
                break;
        }
        return code;
    }

    public static TaskStatus fromCode(int code) {
        TaskStatus status;
        switch (code) {
            case 1:
                status = DOWNLOADING;
                break;
            case 2:
            // Codes 6, 7, 8 and any unknown value decode to FAILURE. For example, fromCode(7)
            // gives FAILURE while fromCode(9) gives DONE.
            case 6:
            case 7:
            case 8:
            default:
                status = FAILURE;
                break;
            case 3:
                status = CANCELED;
                break;
            case 4:
                status = PAUSE;
                break;
            case 5:
                status = PENDING;
                break;
            case 9:
                status = DONE;
                break;
        }
        return status;
    }
}
