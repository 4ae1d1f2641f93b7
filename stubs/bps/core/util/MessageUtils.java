// Stand-in for the host platform, which is not in this repository: resolves message keys in the current request's locale.
package bps.core.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class MessageUtils {
    private static MessageSource messageSource;

    @Autowired
    public void setMessageSource(MessageSource source) {
        messageSource = source;
    }

    public static String getMessage(String key) {
        return messageSource.getMessage(key, null, key, LocaleContextHolder.getLocale());
    }
}
