package com.starvedia.utility;

/** A recording's time; the SD card screen only declares a field of this type. */
public class SdCardPlayBackTimeData {
}
