/*
 * Routing script of a request.
 *   log, context, mockRunner
 *   requestBody  - byte[] received from the client
 *   bodyTemplate - byte[] stored on this request
 * Return true when the received bytes belong to this request, false otherwise.
 * This sample matches when the received bytes equal the stored ones.
 */
return java.util.Arrays.equals(requestBody, bodyTemplate)
