/*
 * Keeps one XUdp client behind a static singleton, sends framed device requests and passes the
 * next reply to a caller's Handler. getInstance creates and starts the client on first use. stop
 * shuts it down and drops the singleton, so the next getInstance builds a fresh one. getTongjiMsg
 * stores the caller's Handler, builds a frame with getDatas and sends it to the device address.
 * onReceive checks the frame's marker and CRC, then posts message 9 with the bytes or message 10;
 * onError posts 10. Both clear the Handler, so a request gets at most one answer.
 */
package com.brirodex.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.brirodex.model.DeviceData;
import com.brirodex.model.UDPSendData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.brirodex.toole.UDPTooles;

import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;

/**
 *   Description:  网络编程部分，使用 XUDP
 */
public class UDPManager1 implements UdpClientListener {

    /**
     * Shared by getInstance; stop and killInstance set it to null.
     */
    private static UDPManager1 instance;

    private XUdp mXUdp;

    /**
     * Target for the next reply only; getTongjiMsg sets it, and any received packet or error
     * clears it.
     */
    private Handler handler;

    public static UDPManager1 getInstance() {
        if (instance == null) {
            instance = new UDPManager1();
            instance.start();
        }
        return instance;
    }

    /**
     * Always returns null: with no instance it builds one only to stop it, and stop leaves the
     * singleton null.
     */
    public static UDPManager1 killInstance() {
        if (instance == null) {
            instance = new UDPManager1();
            instance.stop();
            instance = null;
        } else {
            instance.stop();
            instance = null;
        }
        return instance;
    }


    /**
     * Creates the client and registers this listener once, then applies a new config and starts
     * listening on every call.
     */
    private void start() {
        if (mXUdp == null) {
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }
        // 以超时 12s 连接
        Random random = new Random();
        // An offset of 0 to 999 puts the local port between 3966 and 4965.
        int portOffset = random.nextInt(1000);
        UdpClientConfig config = new UdpClientConfig.Builder()
                .setLocalPort(3966 + portOffset)
                .setReceiveTimeout(12 * 1000L)
                .create();
        mXUdp.config(config);
        mXUdp.startUdpServer();
    }

    /**
     * Clears the singleton first, so a later getInstance creates and starts a new object.
     */
    public void stop() {
        instance = null;
        if (mXUdp != null) {
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }
    }

    /**
     * Takes the first 8 bytes of the decoded MD5 hex. Blank input or any exception gives 8 zero
     * bytes, and copyOf pads a shorter result with zeros.
     */
    private byte[] getPasswordBytes(String pswd) {
        //取密码MD5的前8个字节
        if (pswd != null && pswd.trim().length() != 0) {
            try {
                byte[] bytes = BytesHexStrTranslate.toBytes(UDPTooles.md5(pswd));
                return Arrays.copyOf(bytes, 8);
            } catch (Exception e) {
                return new byte[8];
            }
        } else {
            return new byte[8];
        }
    }
    // 合成所有发出的消息
    private byte[] getDatas(UDPSendData sendData) {
        // Frame size is the payload length plus 20: a 16-byte header and a 4-byte CRC32 trailer. A
        // 5-byte payload makes a 25-byte frame, with the CRC over bytes 0 to 20 stored in bytes 21
        // to 24.
        byte[] Data=new byte[sendData.getLen()+20];

        Data[0]=(byte) sendData.getPVER();//版本号

        Data[1]=(byte) sendData.getCMD();//命令号

        Data[2]=(byte) sendData.getCMD_VER();//命令版本号1

        Data[3]=(byte) sendData.getCMD_VER2();//命令版本号2

        short len1=(sendData.getLen());
        byte[] bytelen=UDPTooles.shortToBytes(len1);
        Data[4]=bytelen[0];
        Data[5]=bytelen[1];
        // Len

        short rand = (short) UDPTooles.getRandomNumber(501, 600);
        // Bytes 6-7 hold a number from getRandomNumber(501, 600); bytes 8-11 hold the current Unix
        // time in seconds.
        byte[] randByte = UDPTooles.shortToBytes(rand);
        Data[6]=randByte[0];
        Data[7]=randByte[1];

        Date date=new Date();
        int time1=(int) (date.getTime()/1000);
        byte[] timebyte=UDPTooles.intToBytes(time1);
        Data[8]=timebyte[0];
        Data[9]=timebyte[1];
        Data[10]=timebyte[2];
        Data[11]=timebyte[3];

        int UID=sendData.getUID();
        byte[] uidbyte=UDPTooles.intToBytes(UID);
        Data[12]=uidbyte[0];
        Data[13]=uidbyte[1];
        Data[14]=uidbyte[2];
        Data[15]=uidbyte[3];
        // The payload is copied at offset 16 using its own array length, so it must not be longer
        // than getLen.
        if (sendData.getData()!=null&&sendData.getData().length>0) {
            //数据域
            System.arraycopy(sendData.getData(),0, Data, 16, sendData.getData().length);
        }

        //CRC
        CRC32 checksum = new CRC32();
        // The checksum covers header and payload only, never the trailer it is written into.
        checksum.update(Data, 0, 16+len1);
        Long result=checksum.getValue();
        byte[] crc32 = UDPTooles.intToBytes(result.intValue());
        // 23560 转16进制为 0x 00 00 5c 08  注意数据的顺序
        Data[Data.length-4]=crc32[0];
        Data[Data.length-3]=crc32[1];
        Data[Data.length-2]=crc32[2];
        Data[Data.length-1]=crc32[3];
        return Data;
    }

    //获取UDP回应时同步时间
    public void getTongjiMsg(int cvID, int timeTotal,Handler mhandler) {
        L.i("======================getTongjiMsg=========================");
        // The Handler is stored before any check, so it stays set even if this call returns early
        // or sends nothing.
        this.handler = mhandler;
        if (StaticDatas.deviceData == null)
            return;
        DeviceData deviceData = StaticDatas.deviceData;


        String ip = deviceData.getIp();
        int ver=0;
        // An unparsable version is logged and leaves ver at 0.
        try {
             ver=Integer.valueOf(deviceData.getVER());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String UID = StaticDatas.userId;
        if (UID==null) {
            UID="";
        }
        // Default device port, replaced only by a numeric port string.
        int port = 5918;
        if (deviceData.getPort() != null && deviceData.getPort().length() > 0 &&
                Tooles.isNumber(deviceData.getPort())) {
            port = Integer.parseInt(deviceData.getPort());
        }

        int iUID = 0;
        if (UID != null && UID.length() > 0 && Tooles.isNumber(UID)) {
            iUID = Integer.parseInt(UID);
        }

        //同步时间戳
        L.i("TIME===>"+timeTotal);
        byte[] byteTime = UDPTooles.intToBytes(timeTotal);


        // The payload is the 4 time bytes followed by one zero byte.
        byte[] dataByte = new byte[5];
        for (int i = 0; i < 4; i++) {
            dataByte[i]=byteTime[i];
        }
        dataByte[4]=0;

        UDPSendData sendData = new UDPSendData();

        // Version above 1016 sends 0xA9; 1 to 1016 sends 0xA3, so 1010 gives 0xA3; 0 or below,
        // including an unparsable version, sends 0xA9.
        if (ver>1016) {
            sendData.setCMD((short) 0xa9);
            L.i("A9");
        } else {

            if (ver>0) {
                sendData.setCMD((short)0xA3);
            }else {
                sendData.setCMD((short) 0xa9);
            }
            L.i("A3");
        }

        // Only 0xF1, 0xF2 and 0xF4 set the first command version; any other cvID leaves it unset
        // here.
        if (cvID==0xf1) {
            sendData.setCMD_VER((short) 0xf1);//命令版本号1
            L.i("F1");
        }else if (cvID==0xf2) {
            sendData.setCMD_VER((short) 0xf2);//命令版本号1
            L.i("F2");
        }else if (cvID==0xf4) {
            sendData.setCMD_VER((short) 0xf4);//命令版本号1
            L.i("F4");
        }

        sendData.setCMD_VER2((short) 0x01);//命令版本号2
        sendData.setData(dataByte);
        sendData.setLen((short) dataByte.length);


        byte[] data = getDatas(sendData);

        if (ip != null && ip.length() > 0 && !ip.equals("0.0.0.0") && Tooles.isValidIP(ip)) {
            TargetInfo targetInfo = new TargetInfo(ip, port);
            mXUdp.sendMsg(new UdpMsg(data, targetInfo, TcpMsg.MsgType.Send), false);
        }
        L.i("bytesToHexFun1====>"+bytesToHexFun1(data));
    }

    //转换为字符串16进制输出
    public static String bytesToHexFun1(byte[] bytes) {
        // Writes two uppercase hex digits per byte. Negatives are shifted by 256, so -1 prints FF
        // and 92 prints 5C.
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for(byte b : bytes) {
            int a = b;
            if (a<0) {
                a=256+a;
            }
            buf[index++] = HEX_CHAR[a / 16];
            buf[index++] = HEX_CHAR[a % 16];
        }

        return new String(buf);
    }
    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    @Override
    public void onStarted(XUdp udp) {
    }

    @Override
    public void onStoped(XUdp udp) {
    }

    @Override
    public void onSended(XUdp udp, UdpMsg msg) {
    }

    //接受消息内容 处理完 onReceive Data数据 后，进入数据处理
    @Override
    public void onReceive(XUdp udp, UdpMsg msg) {
        byte[] data = msg.getSourceDataBytes();
        L.i("-----和设备UDP通讯返回--------");
        L.i("data.length="+data.length+"----------===>"+data);

        L.i("onReceive======>"+bytesToHexFun1(data));
        // Accepts only frames longer than 19 bytes whose first byte is 0xF1; anything else is
        // reported as message 10.
        if(data!=null&&data.length>19&&(data[0]&0xFF)==0xF1){
            int cmd = data[1]&0xFF;
            int cmdVer = data[2];
            int errorCode = data[3]&0xFF;
            L.i("消息类型："+cmd);
            L.i("错误码："+errorCode);

            L.i("CMD===>"+(data[1]&0xFF));
            L.i("CMD_VER===>"+(data[2]&0xFF));
            L.i("CMD_ACK===>"+(data[3]&0xFF));
            L.i("CMD=0xA7==>"+(0XA7));
            // The last four bytes are compared with a CRC32 over everything before them; a
            // mismatch reports 10 and drops the frame.
            int receivedCrc=UDPTooles.bytesToInt(data,data.length-4);
            CRC32 checksum = new CRC32();
            checksum.update(data, 0, data.length-4);
            Long result=checksum.getValue();
            if (receivedCrc!=result.intValue()) {
                if (handler!=null) {
                    handler.sendEmptyMessage(10);
                }
                handler=null;

                return;
            }
            // These command checks only log; every valid frame is forwarded the same way.
            if (cmd == 0xa3) {//统计信息

                L.i("查询统计操作");

            }else if (cmd==0XA9) {
                //信息查询返回
                L.i("查询统计操作");
            }

            if (handler != null) {
                //发送 Message
                Message msg1=new Message();
                msg1.what=9;
                Bundle bundle = new Bundle();
                bundle.putByteArray("datas", data);
                msg1.setData(bundle);
                L.i("msg====>"+msg1);
                handler.sendMessage(msg1);
            }

        }else{

            if (handler!=null) {
                handler.sendEmptyMessage(10);
            }

        }

        // Cleared after every packet, so later packets reach no handler until getTongjiMsg sets
        // one again.
        handler=null;
    }

    @Override
    public void onError(XUdp udp, String msg, Exception e) {

        // An error is reported as message 10 to a waiting handler, which is then cleared.
        if (handler != null) {
            L.i("错误信息：" + udp + msg + e);
            handler.sendEmptyMessage(10);
        }
        handler = null;
    }
}
