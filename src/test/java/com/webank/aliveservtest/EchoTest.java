/*
 * The first test runs the full exchange: it starts AliverServer on a free loopback port in a
 * background thread, points Client at scripted stdin, and captures stdout to check the TLS
 * messages and the echo order. The second test checks that the server handler releases each
 * inbound buffer.
 */
package com.webank.aliveservtest;

import com.webank.aliveclienttest.Client;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EchoTest {
    @Test(timeout = 60000)
    public void clientLinesComeBackOverTls() throws Exception {
        // Port 0 lets the OS pick a free port, which is closed again at once so the server can
        // bind it.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final int port = free.getLocalPort();
        free.close();
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // This stdin is set before Client starts, so the blank middle line is skipped and exactly
        // two echoes are expected.
        System.setIn(new ByteArrayInputStream("hello\n\nworld\n".getBytes("UTF-8")));
        Thread server = new Thread(() -> {
            try {
                // Exceptions are swallowed here, so a server failure only shows up as a failed or
                // timed-out test.
                new AliverServer().bind(port);
            } catch (Exception e) {
            }
        });
        server.start();
        try {
            while (true) {
                try {
                    new Client().connect(port, "127.0.0.1");
                    break;
                } catch (ConnectException e) {
                    // Connection attempts are retried every 100 ms until the server listens, with
                    // the overall time limit bounding the loop.
                    Thread.sleep(100);
                }
            }
        } finally {
            // Interrupting makes the blocking sync in bind throw, its finally shuts the groups
            // down, and join waits for that to finish.
            server.interrupt();
            server.join();
            System.setOut(stdout);
        }
        String text = out.toString("UTF-8");
        assertTrue(text, text.contains("handshak done") && text.contains("ssl 验证成功"));
        int hello = text.indexOf("echo: hello\n");
        assertTrue(text, hello >= 0 && text.indexOf("echo: world\n") > hello);
    }

    @Test
    public void serverReleasesWhatItReads() {
        ByteBuf in = Unpooled.wrappedBuffer("hi".getBytes());
        new EmbeddedChannel(new AliverServerHandler()).writeInbound(in);
        // A reference count of zero means the handler released the buffer it read.
        assertEquals(0, in.refCnt());
    }
}
