/*
 * Turns exceptions thrown by controllers into JSON error responses: ResourceNotFoundException
 * becomes 404, IllegalArgumentException 400 and IOException 500. Each of these gets a body built
 * by buildBody that holds the status and the exception message. Errors handled by the inherited
 * Spring handler also receive that body when they would otherwise have none.
 */
package com.belbeno.controls.api;

import com.belbeno.controls.api.resource.ResourceNotFoundException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class EndpointExceptionHandler extends ResponseEntityExceptionHandler {

    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<Object> handleResourceNotFoundException(ResourceNotFoundException e) {
        return new ResponseEntity<Object>(buildBody(e, HttpStatus.NOT_FOUND), HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<Object> handleIllegalArgumentException(IllegalArgumentException e) {
        return new ResponseEntity<Object>(buildBody(e, HttpStatus.BAD_REQUEST), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(IOException.class)
    public ResponseEntity<Object> handleInternalServerExceptions(IOException e) {
        return new ResponseEntity<Object>(buildBody(e, HttpStatus.INTERNAL_SERVER_ERROR),
                HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * A HashMap is used, and it accepts null values, so an exception without a message yields a
     * null message entry rather than a failure.
     */
    private Map<String, String> buildBody(Exception e, HttpStatus status) {
        Map<String, String> body = new HashMap<>();
        body.put("status", status.toString());
        body.put("message", e.getMessage());
        return body;
    }

    @Override
    protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers,
            HttpStatus status, WebRequest request) {
        // The built map replaces only a null body; a body already supplied by the caller is passed
        // through to the superclass unchanged.
        Map<String, String> map = buildBody(ex,status);
        return super.handleExceptionInternal( ex,  body == null ? map : body, headers, status,  request);
    }

}
