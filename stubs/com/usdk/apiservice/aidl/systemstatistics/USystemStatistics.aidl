// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.systemstatistics;

import com.usdk.apiservice.aidl.systemstatistics.StatisticItem;

interface USystemStatistics {
    StatisticItem getStatisticItem(int module, int item);
}
