// Stand-in for the host platform, which is not in this repository: the platform's business exception: a code and a message key.
package bps.core.util;

import org.springframework.validation.BindingResult;

public class BPException extends Exception {
    private final String messageKey;

    /** A parameter of the message; nothing here reads one. */
    public static class WEP {
    }

    public BPException(String code, String messageKey, WEP[] args) {
        super(code);
        this.messageKey = messageKey;
    }

    /** Puts the message into the form's errors, so the form shows it. */
    public void describeException(BindingResult errors) {
        errors.reject(messageKey, getMessage());
    }

    @Override
    public String getMessage() {
        return MessageUtils.getMessage(messageKey);
    }
}
