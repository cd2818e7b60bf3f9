/*
 * Product info whose reported name is a static value set by the runner, exposed through one lazily
 * created shared instance held in the inherited instance field.
 */
package com.welvitro.ready.cmd;

import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;

public class RunnerProductInfo extends ReadyApiProductInfo {
    private static String runnerName;

    private RunnerProductInfo() {
        super();
    }

    @Override
    public String getName() {
        // Null until setRunnerName has been called.
        return runnerName;
    }

    public static void setRunnerName(String runnerName) {
        RunnerProductInfo.runnerName = runnerName;
    }

    public static ProductInfo getInstance() {
        if (instance == null) {
            instance = new RunnerProductInfo();
        }
        return instance;
    }
}
