/*
 * Splits the raw answer on semicolons and keeps two brace-wrapped values. A key that is absent
 * leaves its field null.
 */
package com.ml.yx.model;

/**
 * Alipay's answer, of the form resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = valueOf(part, "resultStatus={");
            } else if (part.startsWith("result={")) {
                result = valueOf(part, "result={");
            }
        }
    }

    private static String valueOf(String part, String prefix) {
        // Takes the text between the prefix and the last brace: "result={ok}" gives "ok", and
        // "resultStatus={9000}" gives "9000".
        return part.substring(prefix.length(), part.lastIndexOf('}'));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
