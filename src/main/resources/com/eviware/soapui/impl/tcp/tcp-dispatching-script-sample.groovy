/*
 * Dispatching script: chooses the response sent back.
 *   mockRequest    - the request; mockRequest.rawRequestData holds the received bytes
 *   mockOperation  - this request's operation
 *   context, requestContext, log
 * Return the name of the response to send.
 * This sample logs the received text and sends the default response.
 */
log.info("Received: " + new String(mockRequest.rawRequestData, "UTF-8"))
return mockOperation.defaultResponse
