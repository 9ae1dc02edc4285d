/*
 * Opens a Netty NIO client connection to a host and port and blocks until it closes. The ssl
 * property, read once at class load, decides whether a TLS context is built. Each new channel then
 * gets a client-mode SslHandler ahead of ClientHandler, so ClientHandler sees decrypted data.
 */
package com.webank.aliveclienttest;

import cn.webank.rmb.common.LoggerFactory;

import com.webank.common.ssl.SslContextFactory;
import com.webank.common.util.PropertiesOp;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class Client {
    public static final LoggerFactory.Logger LOGGER = LoggerFactory.getLogger(Client.class);
    public void connect(int port,String host) throws  Exception{
        final SSLContext sslCtx;
        // Only the value yes, ignoring surrounding whitespace, enables TLS. Any other value leaves
        // sslCtx null and the pipeline plain.
        if(sslFlag.trim().equals("yes")){
            sslCtx =SslContextFactory.getClientContext();
        } else {
            sslCtx = null;
        }
        EventLoopGroup group = new NioEventLoopGroup();
        try{
            Bootstrap b = new Bootstrap();
            b.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY,true)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            ChannelPipeline p = ch.pipeline();
                            if(sslCtx != null) {
                                // This host and port are only a session hint for the engine. The
                                // socket still goes to the host and port given to connect.
                                SSLEngine sslEngine  = sslCtx.createSSLEngine("127.0.0.1",41000);
                                sslEngine.setUseClientMode(true);
                                p.addLast(new SslHandler(sslEngine));
                            }
                            p.addLast(new ClientHandler());
                        }
                    });
            // The first sync waits for the connect and rethrows its failure. The second holds this
            // thread until the channel closes.
            ChannelFuture f = b.connect(host,port).sync();
            f.channel().closeFuture().sync();
        } finally{
            // This runs on success or failure, so the event loop threads are released either way.
            group.shutdownGracefully();
            System.out.println("客户端优雅的释放了线程资源...");

        }
    }

    /**
     * This holds null when the key or file is missing.
     */
    static final String sslFlag = PropertiesOp.getValue("ssl");
    public static void main(String [] args) throws  Exception{
        new Client().connect(41000,"127.0.0.1");
    }
}
