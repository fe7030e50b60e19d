package com.evsaza.solar.solarcharger.network;

import android.util.Log;

import com.evsaza.solar.solarcharger.config.Constant;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one frame to the device over TCP and reads one reply frame. The device is
 * Constant.SERVER_IP:SERVER_PORT unless the JVM properties device.host / device.port name another.
 * A frame's total length is big-endian in bytes 4-5.
 */
public class TcpClient {
    private static final String TAG = "TcpClient";
    private static final int TIMEOUT = 5000;
    private static final TcpClient instance = new TcpClient();

    public static TcpClient getInstance() {
        return instance;
    }

    public void tcpSend(byte[] data, TcpCallback callback) {
        String host = System.getProperty("device.host", Constant.SERVER_IP);
        int port = Integer.getInteger("device.port", Constant.SERVER_PORT);
        byte[] reply;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            if (callback == null) {
                return;
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[6];
            in.readFully(head);
            int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
            reply = new byte[Math.max(len, head.length)];
            System.arraycopy(head, 0, reply, 0, head.length);
            in.readFully(reply, head.length, reply.length - head.length);
        } catch (IOException e) {
            Log.e(TAG, "tcpSend: " + e.getMessage());
            if (callback != null) {
                callback.OnFailure();
            }
            return;
        }
        callback.OnSuccess(reply);
    }
}
