/*
 * Receives raw byte chunks from a MINA session and collects them in a 4096-byte buffer, then cuts
 * out frames that start and end with 0x7e. Each complete frame, delimiters included, goes to the
 * ProtocolInterface set through setOnProtocolListener; if no listener is set, the frame is
 * dropped. RecvDataBuf and CurBufLen persist between calls, so a partial frame waits for the next
 * chunk. Other session events are only logged.
 */
package www.wushenginfo.com.taxidriver95128.service;

import android.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;

public class MinaClientHandler extends IoHandlerAdapter {
	private byte[] RecvDataBuf = new byte[4096];
	/**
	 * The number of valid bytes at the start of RecvDataBuf; it is set to 0 whenever the buffer is
	 * emptied.
	 */
	private int CurBufLen = 0;
	private static final String TAG = "MinaClientHandler";
	private ProtocolInterface OnProtocolListener;

	public void setOnProtocolListener(ProtocolInterface OnProtocolListener) {
		this.OnProtocolListener = OnProtocolListener;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		Log.d(TAG, "客户端发生异常");
		super.exceptionCaught(session, cause);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		int first = 0, second = 0;
		boolean bfirst = false , bsecond = false , no7E = false;
		IoBuffer ioBuffer = (IoBuffer) message;
		byte[] b = new byte[ioBuffer.limit()];
		ioBuffer.get(b);
		ConvertUtils.BytesToHexStr(b, 0, b.length, true);
		try {
			// If the chunk would run past the end of the 4096-byte buffer, the copy throws.
			// Everything buffered is then discarded, and the chunk is stored again from index 0.
			System.arraycopy(b,0,RecvDataBuf,CurBufLen,b.length);
			CurBufLen+=ioBuffer.limit();
		}catch (ArrayIndexOutOfBoundsException e){
			CurBufLen = 0;
			System.arraycopy(b,0,RecvDataBuf,CurBufLen,b.length);
			CurBufLen+=ioBuffer.limit();
		}
		// frames are delimited by 0x7e on both ends
		while (!bfirst && !bsecond && !no7E && CurBufLen != 0) {
			// Each pass scans from index 0 and records the first two 0x7e positions; no7E marks
			// that the scan reached the last byte.
			for (int i = 0; i < CurBufLen; i++) {
				if (RecvDataBuf[i] == 0x7e) {
					if (!bfirst){
						bfirst = true;
						first = i;
					}
					else if (!bsecond){
						bsecond = true;
						second = i;
					}
				}
				if (i == CurBufLen-1) {
					no7E = true;
				}
				if (bfirst&bsecond){
					// Two adjacent 0x7e bytes form an empty frame. The whole buffer is cleared,
					// including any bytes after them.
					if (first == (second-1)){
						CurBufLen = 0;
						break;
					}
					bfirst = false;
					bsecond = false;
					// Example: the buffer 7e 01 02 7e 7e 03 7e (length 7) gives first 0 and second
					// 3, so a 4-byte frame is emitted. The 3 bytes after it move to the front,
					// CurBufLen becomes 3, and the next pass emits 7e 03 7e.
					byte []finabytes = new byte[second-first+1];
					System.arraycopy(RecvDataBuf,first,finabytes,0,finabytes.length);
					CommonUtils.debug(TAG, "Recv Data:["
							+ ConvertUtils.BytesToHexStr(finabytes, 0, finabytes.length,true) + "]");
					if (OnProtocolListener != null){
						OnProtocolListener.onDataAnaly(finabytes);
					}
					// Bytes before first are not carried forward, so anything ahead of the opening
					// 0x7e is dropped along with the frame.
					if ((CurBufLen-second-1)!=0){
						byte []afterbytes = new byte[CurBufLen-second-1];
						System.arraycopy(RecvDataBuf,second+1,afterbytes,0,CurBufLen-second-1);
						System.arraycopy(afterbytes,0,RecvDataBuf,0,afterbytes.length);
						CurBufLen = afterbytes.length;
						CommonUtils.debug(TAG, "afterbytes:"
								+ ConvertUtils.BytesToHexStr(RecvDataBuf, 0, CurBufLen,true));
						break;
					}
					else {
						CurBufLen = 0;
						break;
					}
				}
			}
		}
		super.messageReceived(session, message);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		Log.d(TAG, "socket session create!");
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.d(TAG, "socket session ready!");
		byte[] login = new byte[]{
				0x7e,0x02,0x00,0x00,0x36,0x10,0x01,0x00,0x11,0x00,0x31,
				(byte) 0x86,0x0d,0x00,0x00,0x00,0x00,0x00,0x00,0x03,0x00,0x01,
				0x3d,(byte) 0xe5,0x20,0x04,0x10,0x03,(byte) 0xa5,0x00,0x01,0x56,0x15,
				0x09,0x10,0x08,0x33,0x04,0x15,0x1b,0x02,(byte)0x85,0x0e,(byte)0xd9,
				0x00,0x00,0x17,0x00,0x00,0x00,0x04,(byte)0xa4,
				0x00,0x00,0x00,0x02,0x00,0x00,0x6b,0x27,0x00,0x00,
				0x00,0x00,0x00,0x00,0x00,0x05,0x7e
		};
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		Log.d(TAG, "客户端状态:idle");
		super.sessionIdle(session, status);
	}
}
