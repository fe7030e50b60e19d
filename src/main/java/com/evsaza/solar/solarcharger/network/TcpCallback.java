package com.evsaza.solar.solarcharger.network;

/**
 * Receives the device's reply frame to one TcpClient request.
 */
public interface TcpCallback {
    void OnSuccess(byte[] data);

    void OnFailure();
}
