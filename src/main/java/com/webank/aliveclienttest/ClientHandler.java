/*
 * Reads lines from standard input and sends each one over the channel, printing each reply with an
 * "echo: " prefix. The next line is sent only after a reply arrives, so at most one line is in
 * flight. Blank lines are skipped, and end of input closes the channel. When an SslHandler is in
 * the pipeline, the first line waits for a successful handshake.
 */
package com.webank.aliveclienttest;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.ssl.SslHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ClientHandler extends ChannelInboundHandlerAdapter {
    /**
     * One reader serves every sendNext call, so input it has buffered ahead is kept for later
     * lines.
     */
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

    public void channelActive(ChannelHandlerContext ctx)throws  Exception{
        SslHandler sslHandler = ctx.pipeline().get(SslHandler.class);
        if(sslHandler == null){
            sendNext(ctx);
        } else {
            // waits for the handshake, so slow typing cannot time it out
            sslHandler.handshakeFuture().addListener(f -> {
                // Resubmitting puts sendNext on the channel's event loop; if the handshake fails,
                // no line is ever sent.
                if(f.isSuccess()) ctx.executor().submit(() -> { sendNext(ctx); return null; });
            });
        }
    }

    public void channelRead(ChannelHandlerContext ctx,Object msg)throws  Exception{
        ByteBuf  buf = (ByteBuf)msg;
        byte [] resp = new byte[buf.readableBytes()];
        buf.readBytes(resp);
        // The buffer is released here because the bytes are copied out and nothing is passed down
        // the pipeline.
        buf.release();
        System.out.println("echo: " + new String(resp,"UTF-8"));
        sendNext(ctx);
    }

    private void sendNext(ChannelHandlerContext ctx)throws  Exception{
        String line = reader.readLine();
        // For input "hello\n\nworld\n", the empty second line is skipped after hello's echo, and
        // "world" is sent next.
        while(line != null && line.isEmpty()){
            line = reader.readLine();
        }
        if(line == null){
            ctx.close();
            return;
        }
        ctx.writeAndFlush(Unpooled.copiedBuffer(line.getBytes("UTF-8")));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        ctx.close();
        System.out.println("客户端异常");
    }
}
