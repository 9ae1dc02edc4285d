/*
 * Runs a loopback server with one boss thread that accepts connections and a worker group that
 * serves them. If the "ssl" property is "yes", each connection's pipeline is SslHandler, then
 * CertParseHandler, then AliverServerHandler, and client certificates are required; otherwise only
 * AliverServerHandler is added. The bind method blocks until the server channel closes and then
 * shuts both groups down.
 */
package com.webank.aliveservtest;

import com.webank.common.ssl.CertParseHandler;
import com.webank.common.ssl.SslContextFactory;
import com.webank.common.util.PropertiesOp;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.SslHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class AliverServer {
    public void bind(int port) throws  Exception{
        final SSLContext sslCtx;
        // After trimming, only the exact value "yes" turns TLS on; "Yes" or any other value leaves
        // the server plain.
        if(sslFlag.trim().equals("yes")){
            sslCtx = SslContextFactory.getServerContext();
        } else {
            sslCtx = null;
        }
        EventLoopGroup bossGroup = new NioEventLoopGroup(1);
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        try{
            ServerBootstrap b = new ServerBootstrap();
            b.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            ChannelPipeline p = ch.pipeline();
                            if(sslCtx != null) {
                                SSLEngine sslEngine = sslCtx.createSSLEngine();
                                sslEngine.setUseClientMode(false);
                                // With client auth required, the handshake fails unless the client
                                // presents a certificate that the server's trust managers accept.
                                sslEngine.setNeedClientAuth(true);
                                p.addLast(new SslHandler(sslEngine));
                                // This is added after the SslHandler, so the inbound data and
                                // events it receives have already gone through TLS.
                                p.addLast(new CertParseHandler());
                            }
                            p.addLast(new AliverServerHandler());
                        }
                    });
            ChannelFuture f = b.bind("127.0.0.1", port).sync();
            // Blocks the caller until the server channel closes; the finally block then releases
            // both thread groups.
            f.channel().closeFuture().sync();
        } finally{
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }

    /**
     * Read once when the class loads, so changing the property later has no effect on a running
     * JVM.
     */
    static final String sslFlag = PropertiesOp.getValue("ssl");
    public static void main(String [] args) throws  Exception{
        new AliverServer().bind(41000);
    }
}
