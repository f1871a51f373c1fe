// A night's sleep as the web service reports it.
package com.lm.sdk.mode;

public class Sleep2thBean {
}
