/*
 * Reads device facts from Linux sysfs and procfs text files: cpu0's maximum frequency, the value
 * on the first line of /proc/cpuinfo, and total memory from /proc/meminfo. Each method reads only
 * the first line and closes its readers on every path, including the normal path, each catch, and
 * before any rethrow. When the file cannot be opened or read, getMaxCpuFreq returns 0 and
 * readCpuInfoValue returns null.
 */
package com.lanreza.eletube.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class SystemInfo {
    public static int getMaxCpuFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        // Stays 0 if the file is missing or unreadable. cpufreq reports this value in kHz.
        int maxCpuFreq = 0;
        try {
            fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            bufferedReader = new BufferedReader(fileReader);
            // On an empty file readLine() returns null, and trim() throws NullPointerException.
            // Text that is not a number throws NumberFormatException. Both reach the Throwable
            // catch.
            maxCpuFreq = Integer.parseInt(bufferedReader.readLine().trim());
            // Both readers are closed on success. BufferedReader wraps fileReader, so either close
            // releases the same file.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }
        return maxCpuFreq;
    }

    public static String readCpuInfoValue() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        // Stays null when the file is missing or cannot be read.
        String value = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            // The limit of 2 splits only at the first colon and the whitespace after it, so a
            // first line "name\t: v" yields "v". A line with no such colon gives a one-element
            // array, and index 1 throws ArrayIndexOutOfBoundsException, which is rethrown after
            // closing.
            value = bufferedReader.readLine().split(":\\s+", 2)[1];
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }
        return value;
    }

    public static long getTotalMemory() {
        // Stays null if the file is missing, unreadable or empty. The final parse then throws
        // NullPointerException, so unlike the other two methods this one has no default result.
        String firstLine = null;
        BufferedReader memInfoReader = null;
        try {
            // An 8-character buffer is enough because only the first line is read.
            memInfoReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = memInfoReader.readLine();
            if (line != null) {
                firstLine = line;
            }
            if (memInfoReader != null) {
                try {
                    memInfoReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (memInfoReader != null) {
                try {
                    memInfoReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (memInfoReader != null) {
                try {
                    memInfoReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (memInfoReader != null) {
                try {
                    memInfoReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Unchecked failures are rethrown only after the reader is closed.
            throw th;
        }
        // The first line reads like "MemTotal: N kB"; take the number between ':' and 'k'.
        return Integer.parseInt(firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim());
    }
}
