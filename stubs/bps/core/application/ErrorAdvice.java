// Stand-in for the host platform, which is not in this repository: a BPException that leaves a handler answers with its message.
package bps.core.application;

import bps.core.util.BPException;

import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ErrorAdvice {

    @ExceptionHandler(BPException.class)
    public ResponseEntity<String> bpException(BPException e) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).contentType(new MediaType("text", "plain", StandardCharsets.UTF_8)).body(e.getMessage());
    }
}
