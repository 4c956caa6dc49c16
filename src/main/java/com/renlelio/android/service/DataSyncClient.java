/*
 * Runs one TCP sync connection to the server on its own thread. On a first run it builds a Netty
 * client whose pipeline splits incoming bytes on "/s" and converts frames to and from strings.
 * Messages go to a DataSyncClientHandler built from the values given to setContext. It marks
 * isProcess once the channel is set up and blocks until the channel closes. A later run while
 * isProcess is true reuses that handler instead of connecting again, dispatching on the sync type.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.util.Log;

import com.renlelio.android.component.Logger;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.service.json.DataSyncCallback;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.ssl.SslContextBuilder;

public class DataSyncClient extends Thread {

    private static final String TAG = "DataSyncClient";

    private Context mContext;
    private EventLoopGroup mGroup;
    private static DataSyncClient mInstance;
    private boolean isProcess = false;
    private DataSyncClientHandler dataSyncClientHandler;
    private String email;
    private int syncType = 0;
    private DataSyncCallback dataSyncCallback;
    private boolean isCloseEnable = false;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public synchronized static DataSyncClient getInstance(){
        if(mInstance == null){
            mInstance = new DataSyncClient();
        }
        return mInstance;
    }

    /**
     * A Thread can be started only once, so a fresh object is needed for each new thread start;
     * this replaces the shared instance.
     */
    public synchronized static DataSyncClient newInstance(){
        mInstance = new DataSyncClient();
        return mInstance;
    }


    /**
     * Must be called before start: run copies these fields into a new handler. When a handler
     * already exists, only its callback is updated here.
     */
    public void setContext(Context context, String email, int type, DataSyncCallback dataSyncCallback){
        this.mContext = context;
        this.email = email;
        this.syncType = type;
        this.dataSyncCallback = dataSyncCallback;

        if(dataSyncClientHandler != null)
            dataSyncClientHandler.setDataSyncCallback(dataSyncCallback);

    }


    @Override
    public void run() {


        Log.e(TAG, "tcp run 들어옴 " + isProcess);

        Logger.test("들어온 sync type = " + syncType + " " + isCloseEnable());

        // With a live connection, run only sends on the existing handler: type 0 calls
        // sendAsyncData, type 1 calls sendLastetHeartSyncKey, and any other type sends nothing.
        if(isProcess){

            if(syncType == 0) {
                dataSyncClientHandler.sendAsyncData();
            } else if(syncType == 1){
                dataSyncClientHandler.sendLastetHeartSyncKey();
                dataSyncClientHandler.getCtx().channel().isOpen();
            }

        } else {

            // Each new connection gets its own event loop group, which is shut down in finally
            // whether the connection closes normally or fails.
            mGroup = new NioEventLoopGroup();
            Log.e(TAG, "DataSyncClient run");

            try {
                Bootstrap b = new Bootstrap();
                b.group(mGroup)
                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.SO_SNDBUF, 100000)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel ch) throws Exception {
                                SslContextBuilder.forClient().build();
                                ByteBuf delimiter = Unpooled.copiedBuffer("/s".getBytes());
                                // The frame limit is Integer.MAX_VALUE, so frames are split only
                                // on the delimiter and never by size.
                                ch.pipeline().addLast(new DelimiterBasedFrameDecoder(Integer.MAX_VALUE, delimiter));
                                ch.pipeline().addLast(new StringDecoder());
                                ch.pipeline().addLast(new StringEncoder());
                                ch.pipeline().addLast("encoder", new HttpRequestEncoder());
                                // The handler is created per channel and kept so that later runs
                                // can reuse it.
                                dataSyncClientHandler = new DataSyncClientHandler(mContext, email, syncType, dataSyncCallback);
                                ch.pipeline().addLast(dataSyncClientHandler);
                                // This is set as soon as the channel pipeline is built, before the
                                // connect has finished.
                                isProcess = true;
                                Log.e(TAG, "DataSyncClient isProcess");
                            }
                        });
                //Server 연결
                final String HOST = ServerHost.host("203.0.113.10");
                final int PORT = 8993;
                Log.e(TAG, "Connecting... " + HOST + ":" + PORT + " tcp");
                // sync waits for the connect and throws if it fails; the catch then resets
                // isProcess so the next run tries a fresh connection.
                Channel ch = b.connect(HOST, PORT).sync().channel();
                //연결이 닫힐 때까지 대기
                ch.closeFuture().sync();
                Log.e(TAG, "tcp syncType = " + syncType);
            } catch (Exception e) {
                isProcess = false;
                Log.e(TAG, "tcp datasync error = " + e.getMessage());
                e.printStackTrace();
            } finally {
                mGroup.shutdownGracefully();
            }
        }
    }


    public boolean isProcess() {
        return isProcess;
    }

    public void setProcess(boolean process) {
        isProcess = process;
    }

    public boolean isCloseEnable() {
        return isCloseEnable;
    }

    public void setCloseEnable(boolean closeEnable) {
        isCloseEnable = closeEnable;
    }
}
