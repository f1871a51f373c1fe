// A day's GoMore sleep record sent to the web service.
package com.lm.sdk.mode;

public class GoMoreSleep {
}
