/*
 * Checked failure of a gateway call, with no message or cause of its own.
 */
package com.pb.spectrum.platform.server.runtime.api.service;

public class ServiceGatewayException extends Exception {
}
