/*
 * Exception holding an HTTP status code, stored as a string, and the server's reason phrase;
 * GetInlinePostRequestTask returns it for statuses of 300 and above. Neither value is passed to
 * Exception, so getMessage is null, and the overridden toString shows both.
 */
package org.dradetix.consumerlauncher.service;

public class HttpResponseException extends Exception {
    private String statusCode;
    private String errorMsg;

    public HttpResponseException(String statusCode, String errorMsg) {
        this.statusCode = statusCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "HttpResponseException{" +
                "statusCode='" + statusCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
