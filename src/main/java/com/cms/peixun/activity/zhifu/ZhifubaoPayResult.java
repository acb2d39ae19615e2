package com.cms.peixun.activity.zhifu;

import java.util.Map;

/**
 * Result of an Alipay payment, read from the map the SDK's payV2 returns: resultStatus ("9000"
 * is success) and result.
 */
public class ZhifubaoPayResult {
    private String resultStatus;
    private String result;

    public ZhifubaoPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> e : rawResult.entrySet()) {
            if ("resultStatus".equals(e.getKey())) {
                resultStatus = e.getValue();
            } else if ("result".equals(e.getKey())) {
                result = e.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
