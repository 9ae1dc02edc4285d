/*
 * Reacts to the TLS handshake-completion event on a channel. It takes the SslHandler from the same
 * pipeline, fetches the peer's first certificate and reads one extension from it.
 */
package com.webank.common.ssl;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;

import java.security.cert.Certificate;
import java.security.cert.X509Extension;

public class CertParseHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        // This also runs for failed handshakes, because the event's success flag is not checked.
        if (evt instanceof SslHandshakeCompletionEvent) {
            try {
                SslHandler sslHandler = ctx.channel().pipeline().get(SslHandler.class);
                System.out.println("handshak done");
                // Index 0 is the peer's own certificate. Without a verified peer this call throws,
                // and the catch below prints the error.
                Certificate certificate = sslHandler.engine().getSession().getPeerCertificates()[0];

                System.out.println("ssl 验证成功 。。。");
                // reads the custom extension 1.2.3.412 from the peer certificate
                ((X509Extension)certificate).getExtensionValue("1.2.3.412");
                System.out.println("ssl 验证成功 。。。");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
