/*
 * Echoes text back to the sender. channelRead decodes each inbound buffer as UTF-8 into
 * per-channel state, and channelReadComplete prints that text and writes it back.
 */
package com.webank.aliveservtest;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class AliverServerHandler extends ChannelInboundHandlerAdapter {
    private String recStr = "";
    public void channelActive(ChannelHandlerContext ctx)throws  Exception{

    }

    public void channelRead(ChannelHandlerContext ctx,Object msg)throws  Exception{
        ByteBuf  buf = (ByteBuf)msg;
        byte [] req = new byte[buf.readableBytes()];
        buf.readBytes(req);
        buf.release();
        // Each read overwrites recStr, so only the last chunk before read-complete is echoed.
        this.recStr = new String(req,"UTF-8");
    }

    public void channelReadComplete(ChannelHandlerContext ctx)throws  Exception{
        System.out.println(this.recStr);
        // If nothing has been read yet, an empty buffer is flushed.
        ByteBuf respbuf = Unpooled.buffer(this.recStr.getBytes().length);
        respbuf.writeBytes(this.recStr.getBytes());
        ctx.writeAndFlush(respbuf);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        ctx.close();
        System.out.println("服务器异常");
    }
}
