// What BleAdParseUtil reads from a BLE advertisement: its service UUIDs.
package com.lm.sdk.mode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ParsedAdInfo {
    public List<UUID> uuids = new ArrayList<>();
}
