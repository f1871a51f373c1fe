// Receives history read back from the web service.
package com.lm.sdk.inter;

public interface IWebGetHistoryResult {
}
