/*
 * Names the billing service's integer response codes: each constant's declaration position is its
 * code, and valueOf(int) maps any integer to a constant.
 */
package com.ralnovik.akuma;

/**
 * 課金の定数
 */
public class Consts {

    /**
     * 課金サービスのレスポンスコード（順序がコード値）
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            // Out-of-range codes such as -1 or 7 give RESULT_ERROR instead of throwing.
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }
}
