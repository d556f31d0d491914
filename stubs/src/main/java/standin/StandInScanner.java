// Stand-in for the IriShield iris scanner, a device that is not to be had here. It answers the
// SDK's USB traffic (command blocks, input data, status blocks, output data and control requests)
// plainly, with its state kept between calls; it has no recognition and no cryptography of the
// real scanner (templates are simple codes worked out from the pixels, "encrypted" data is plain,
// and JPEG 2000 is refused). See README.md.
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInScanner {
	public static final int VENDOR_ID = 0x1F63;
	public static final int MONOCULAR = 0xF001;
	public static final int BINOCULAR = 0xF005;
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;

	private static final int COMMAND_SIGNATURE = -1377947135;
	private static final int STATUS_SIGNATURE = -1689833983;
	private static final int BLOCK_SIZE = 88;
	private static final int PAYLOAD_SIZE = 76;
	private static final int MAX_PACKET_SIZE = 512;

	// result codes
	private static final int OK = 0;
	private static final int AUTHEN_FAILED = 0x10;
	private static final int UNSUPPORTED_IMAGE_FORMAT = 11;
	private static final int INVALID_PARAMETER = 15;
	private static final int UNSUPPORTED_COMMAND = 20;
	private static final int SE_NOT_INIT = 0x3001;
	private static final int SE_NO_FRAME_AVAILABLE = 0x3005;
	private static final int SE_RIGHT_FRAME_UNQUALIFIED = 0x3007;
	private static final int SE_LEFT_FRAME_UNQUALIFIED = 0x3008;
	private static final int GAL_EMPTY = 0x4003;
	private static final int GAL_ID_NOT_EXIST = 0x4005;
	private static final int TPL_CORRUPTED = 0x5002;

	// capture status
	private static final int IDLE = 0;
	private static final int READY = 1;
	private static final int CAPTURING = 2;
	private static final int COMPLETE = 3;
	private static final int ABORT = 5;
	/** Polls a time-based capture takes. */
	private static final int TIME_BASED_POLLS = 3;

	// templates: version, creator, left, right, unknown and total counts, then a side byte and a
	// code per iris
	private static final int TEMPLATE_VERSION = 2;
	private static final int TEMPLATE_HEADER_SIZE = 12;
	private static final int CODE_BITS = 2048;
	private static final int CODE_SIZE = CODE_BITS / 8;
	private static final int MAX_SLOTS = 5000;
	private static final int[] CODE_SAMPLES = codeSamples();

	private static final Map<String, StandInScanner> ATTACHED = new ConcurrentHashMap<String, StandInScanner>();
	private static final AtomicInteger NEXT_ADDRESS = new AtomicInteger(2);

	private final int productId;
	private String serialNumber = "IRS0000001";
	private int firmwareVersion = 0x00040100;
	private int features = 3;
	private boolean opens = true;
	/** What the camera sees: the right (or only) eye and the left eye; null is no eye. */
	private final byte[][] eyes = new byte[2][];
	private UsbDevice device;

	// the link
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private byte[] pendingCommand;
	private int pendingInput;
	private byte[] outbox = new byte[0];
	private int outboxPosition;

	// camera and capture
	private boolean cameraOn;
	private int status = IDLE;
	private int captureMode;
	private int requiredFrames;
	private int operationMode;
	private int eyeMode;
	private int frames;
	private boolean operated;
	private final byte[][] captured = new byte[2][];

	// settings and stores
	private byte[] deviceConfig = defaultDeviceConfig();
	private Map<String, byte[]> gallery = new LinkedHashMap<String, byte[]>();
	private Map<String, byte[]> committedGallery = new LinkedHashMap<String, byte[]>();
	private final Map<String, Integer> roles = new LinkedHashMap<String, Integer>();
	private byte[] cameraCertificate;
	private int certificateGeneration;

	public StandInScanner(int productId) {
		this.productId = productId;
	}

	public StandInScanner serialNumber(String value) {
		serialNumber = value;
		return this;
	}

	public StandInScanner firmwareVersion(int value) {
		firmwareVersion = value;
		return this;
	}

	/** Whether the system manages to open the scanner; one that does not opens as null. */
	public StandInScanner opens(boolean value) {
		opens = value;
		return this;
	}

	boolean opens() {
		return opens;
	}

	/**
	 * The eyes in front of the camera: the right (or only) eye first, then the left; null or none
	 * is no eye.
	 */
	public synchronized StandInScanner present(byte[]... images) {
		eyes[0] = images.length > 0 ? images[0] : null;
		eyes[1] = images.length > 1 ? images[1] : null;
		return this;
	}

	/**
	 * Plugs the scanner into the USB host of the context, with or without the app's permission.
	 */
	public StandInScanner attach(Context context, boolean permission) {
		String name = String.format("/dev/bus/usb/001/%03d", NEXT_ADDRESS.getAndIncrement());
		UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, MAX_PACKET_SIZE, 0);
		UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, MAX_PACKET_SIZE, 0);
		UsbInterface usbInterface = new UsbInterface(0, 0, "IriShield", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "IriShield", 0x80, 250);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		device = new UsbDevice.Builder(name, VENDOR_ID, productId, 0, 0, 0, "EvbeFen", "IriShield", "1.0",
				new UsbConfiguration[] { configuration }, serialNumber, false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		ATTACHED.put(name, this);
		usbManager(context).addOrUpdateUsbDevice(device, permission);
		return this;
	}

	public void detach(Context context) {
		usbManager(context).removeUsbDevice(device);
		ATTACHED.remove(device.getDeviceName());
	}

	private static org.robolectric.shadows.ShadowUsbManager usbManager(Context context) {
		return Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE));
	}

	static StandInScanner of(UsbDevice device) {
		return device == null ? null : ATTACHED.get(device.getDeviceName());
	}

	/**
	 * A grayscale eye of the camera's size, the same for the same seed: a dark pupil inside an
	 * iris with a texture of its own.
	 */
	public static byte[] eyeImage(long seed) {
		Random random = new Random(seed);
		double[] spokes = new double[64];
		for (int i = 0; i < spokes.length; i++) {
			spokes[i] = random.nextDouble();
		}
		double phase = random.nextDouble() * Math.PI;
		byte[] image = new byte[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				double dx = x - WIDTH / 2.0, dy = y - HEIGHT / 2.0;
				double r = Math.sqrt(dx * dx + dy * dy);
				int value;
				if (r < 45) {
					value = 20;
				} else if (r < 130) {
					int spoke = (int) ((Math.atan2(dy, dx) + Math.PI) / (2 * Math.PI) * spokes.length) % spokes.length;
					value = (int) (70 + 90 * spokes[spoke] + 25 * Math.sin(r / 6 + phase * spokes[spoke]));
				} else {
					value = 190 + random.nextInt(20);
				}
				image[y * WIDTH + x] = (byte) value;
			}
		}
		return image;
	}

	// ---------------------------------------------------------------------------------------------
	// USB, as ShadowScannerConnection hands it on

	synchronized int controlTransfer(int requestType, int request, byte[] buffer, int length) {
		if (requestType == 0xC1 && (request == 0x02 || request == 0xE1 || request == 0xE0)) {
			if (buffer == null || length < 4) {
				return -1;
			}
			// a vendor read of the sleeping status wakes the scanner, so it reads as awake (0)
			ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).putInt(request == 0xE0 ? 0 : firmwareVersion);
			return length;
		}
		if (requestType == 0x41 && request == 0x01) {
			softReset();
			return 0;
		}
		// A USB device clears the halt on the endpoint named in the request. This stub only
		// answers success and keeps no halt state.
		if (requestType == 0x02 && request == 0x01) {
			return 0; // clear halt
		}
		return -1;
	}

	synchronized int bulkOut(byte[] buffer, int offset, int length) {
		received.write(buffer, offset, length);
		if (pendingCommand != null) {
			if (received.size() >= pendingInput) {
				byte[] input = Arrays.copyOf(received.toByteArray(), pendingInput);
				received.reset();
				byte[] command = pendingCommand;
				pendingCommand = null;
				execute(command, input);
			}
		} else if (received.size() >= BLOCK_SIZE) {
			byte[] command = Arrays.copyOf(received.toByteArray(), BLOCK_SIZE);
			received.reset();
			onCommand(command);
		}
		return length;
	}

	/**
	 * Returns at most length queued bytes, or -1 when nothing is queued, as a timeout would.
	 */
	synchronized int bulkIn(byte[] buffer, int offset, int length) {
		int available = outbox.length - outboxPosition;
		if (available <= 0) {
			return -1;
		}
		int count = Math.min(available, length);
		System.arraycopy(outbox, outboxPosition, buffer, offset, count);
		outboxPosition += count;
		return count;
	}

	private void onCommand(byte[] block) {
		ByteBuffer command = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
		if (command.getInt(0) != COMMAND_SIGNATURE) {
			return;
		}
		// a new command drops whatever the host did not read
		outbox = new byte[0];
		outboxPosition = 0;
		int input = inputCount(block);
		if (input > 0) {
			queue(statusBlock(code(block), OK, new byte[0]));
			pendingCommand = block;
			pendingInput = input;
		} else {
			execute(block, new byte[0]);
		}
	}

	private static int payloadSize(byte[] block) {
		return ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN).getInt(4) - 12;
	}

	private static int code(byte[] block) {
		return ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN).getShort(8) & 0xFFFF;
	}

	/**
	 * The count of input bytes that follow a command block, read from the block itself.
	 */
	private static int inputCount(byte[] block) {
		ByteBuffer payload = payload(block);
		int size = payloadSize(block);
		switch (code(block)) {
		case 0x10C1: // set device config
		case 0x3007: // template info
		case 0x3018: // enroll template
		case 0x301B: // compare with template
		case 0x100D: // customer certificate
		case 0x100E: // non-volatile info
		case 0x3006: // encrypted template
		case 0x301D: // enroll encrypted template
		case 0x301E: // encrypted enrollee template
		case 0x301F: // compare with encrypted template
			return payload.getInt(0);
		case 0x100C: // camera certificate and its password
			return payload.getInt(0) + payload.getInt(4);
		case 0x200D: // encrypted result image
		case 0x2015: // encrypted ISO image
			return size >= 4 ? payload.getInt(size - 4) : 0;
		default:
			return 0;
		}
	}

	private static ByteBuffer payload(byte[] block) {
		return ByteBuffer.wrap(Arrays.copyOfRange(block, 12, BLOCK_SIZE)).order(ByteOrder.LITTLE_ENDIAN);
	}

	private void queue(byte[] bytes) {
		byte[] next = Arrays.copyOfRange(outbox, outboxPosition, outbox.length + bytes.length);
		System.arraycopy(bytes, 0, next, outbox.length - outboxPosition, bytes.length);
		outbox = next;
		outboxPosition = 0;
	}

	private static byte[] statusBlock(int code, int result, byte[] payload) {
		ByteBuffer block = ByteBuffer.allocate(BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		block.putInt(STATUS_SIGNATURE).putInt(12 + payload.length).putShort((short) code).putShort((short) result);
		block.put(payload, 0, Math.min(payload.length, PAYLOAD_SIZE));
		return block.array();
	}

	private static byte[] ints(int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int value : values) {
			buffer.putInt(value);
		}
		return buffer.array();
	}

	/** Answers a status block alone. */
	private void answer(int code, int result, byte[] payload) {
		queue(statusBlock(code, result, payload));
	}

	/** Answers a status block whose first int is the size of the data that follows it. */
	private void answerData(int code, int result, byte[] data, int... more) {
		int[] values = new int[1 + more.length];
		values[0] = data.length;
		System.arraycopy(more, 0, values, 1, more.length);
		queue(statusBlock(code, result, ints(values)));
		queue(data);
	}

	private static String id(ByteBuffer payload, int offset) {
		int end = offset;
		while (end < PAYLOAD_SIZE && payload.get(end) != 0) {
			end++;
		}
		return new String(payload.array(), offset, end - offset, StandardCharsets.US_ASCII);
	}

	// ---------------------------------------------------------------------------------------------
	// commands

	private void execute(byte[] block, byte[] input) {
		int code = code(block);
		ByteBuffer p = payload(block);
		switch (code) {
		case 0x1005: // device info
			answerData(code, OK, deviceInfo());
			break;
		case 0x10C0: // get device config
			answerData(code, OK, deviceConfig.clone());
			break;
		case 0x10C1: // set device config
			deviceConfig = input;
			answer(code, OK, new byte[0]);
			break;
		case 0x2003: // init camera
			cameraOn = true;
			status = IDLE;
			answer(code, OK, ints(WIDTH, HEIGHT));
			break;
		case 0x2007: // deinit camera
			cameraOn = false;
			status = IDLE;
			answer(code, OK, new byte[0]);
			break;
		case 0x2009: // start capture
			if (!cameraOn) {
				answer(code, SE_NOT_INIT, new byte[0]);
				break;
			}
			captureMode = p.get(0);
			requiredFrames = p.getShort(1);
			operationMode = p.get(4);
			eyeMode = p.get(6);
			frames = 0;
			operated = false;
			captured[0] = captured[1] = null;
			status = READY;
			answer(code, OK, new byte[0]);
			break;
		case 0x200A: // stop capture
			if (status == READY || status == CAPTURING) {
				status = ABORT;
			}
			answer(code, OK, new byte[0]);
			break;
		case 0x200B: // clear capture
			clearCapture(p.get(0));
			answer(code, OK, new byte[0]);
			break;
		case 0x2010: // operate, for an operator-initiated capture
			operated = true;
			answer(code, OK, new byte[0]);
			break;
		case 0x200E: // capture status
			advance();
			answer(code, OK, new byte[] { (byte) status });
			break;
		case 0x200F: // stream image
			streamImage(code);
			break;
		case 0x200C: // result image
		case 0x200D: // encrypted result image
			resultImage(code, p, input);
			break;
		case 0x2011: // result quality
			resultQuality(code);
			break;
		case 0x2014: // ISO result image
		case 0x2015: // encrypted ISO result image
			isoImage(code, p);
			break;
		case 0x3005: // result template
		case 0x3006: // encrypted result template
			resultTemplate(code);
			break;
		case 0x3007: // template info
			templateInfo(code, input);
			break;
		case 0x8003: // load gallery
			gallery = new LinkedHashMap<String, byte[]>(committedGallery);
			galleryInfo(code, gallery.keySet(), p, block);
			break;
		case 0x8004: // gallery info
			galleryInfo(code, gallery.keySet(), p, block);
			break;
		case 0x8007: // enroll capture
			enroll(code, id(p, 0), captureTemplate());
			break;
		case 0x3018: // enroll template
		case 0x301D: // enroll encrypted template
			enroll(code, id(p, 4), input);
			break;
		case 0x8014: // unenroll
			answer(code, gallery.remove(id(p, 0)) == null ? GAL_ID_NOT_EXIST : OK, new byte[0]);
			break;
		case 0x8015: // unenroll all
			gallery.clear();
			answer(code, OK, new byte[0]);
			break;
		case 0x3021: // enrollee info
			if (!gallery.containsKey(id(p, 0))) {
				answer(code, GAL_ID_NOT_EXIST, new byte[0]);
			} else {
				answer(code, OK, Arrays.copyOf(gallery.get(id(p, 0)), TEMPLATE_HEADER_SIZE));
			}
			break;
		case 0x3019: // enrollee template
		case 0x301E: // encrypted enrollee template
			String enrollee = id(p, code == 0x3019 ? 0 : 4);
			if (!gallery.containsKey(enrollee)) {
				answer(code, GAL_ID_NOT_EXIST, new byte[0]);
			} else {
				answerData(code, OK, gallery.get(enrollee).clone());
			}
			break;
		case 0x8016: // commit gallery
			committedGallery = new LinkedHashMap<String, byte[]>(gallery);
			answer(code, OK, new byte[0]);
			break;
		case 0x301A: // compare the capture with an enrollee
			if (!gallery.containsKey(id(p, 0))) {
				answer(code, GAL_ID_NOT_EXIST, new byte[0]);
			} else {
				compare(code, gallery.get(id(p, 0)));
			}
			break;
		case 0x301B: // compare the capture with a template
		case 0x301F: // compare the capture with an encrypted template
			compare(code, input);
			break;
		case 0x3017: // compare 1:N
			compare1N(code, p.getFloat(0));
			break;
		case 0x100C: // update camera certificate; its password is not kept
			cameraCertificate = Arrays.copyOf(input, p.getInt(0));
			answer(code, OK, new byte[0]);
			break;
		case 0x100F: // get camera certificate
			answerData(code, OK, cameraCertificate != null ? cameraCertificate.clone() : defaultCameraCertificate());
			break;
		case 0x1010: // reset certificates; only the camera's is kept to reset
			if (p.get(1) != 0) {
				certificateGeneration++;
				cameraCertificate = null;
			}
			answer(code, OK, new byte[0]);
			break;
		case 0x100D: // update customer certificate
		case 0x100E: // update non-volatile info
		case 0x5001: // LED on or off
		case 0x5002: // blinking LED
		case 0x4005: // sleep
		case 0x9005: // logout
		case 0x9006: // lock
		case 0x9007: // unlock
			// accepted; nothing that the stand-in answers later depends on them
			answer(code, OK, new byte[0]);
			break;
		case 0x9002: // enroll admin
			roles.put(id(p, 0), 0);
			answer(code, OK, new byte[0]);
			break;
		case 0x9003: // unenroll admin
			answer(code, roles.remove(id(p, 0)) == null ? GAL_ID_NOT_EXIST : OK, new byte[0]);
			break;
		case 0x9008: // admin gallery info
			galleryInfo(code, roles.keySet(), p, block);
			break;
		case 0x9001: // set user role
			String user = id(p, 1);
			if (!gallery.containsKey(user) && !roles.containsKey(user)) {
				answer(code, GAL_ID_NOT_EXIST, new byte[0]);
			} else {
				roles.put(user, (int) p.get(0));
				answer(code, OK, new byte[0]);
			}
			break;
		case 0x9004: // login
			Integer role = roles.get(id(p, 1));
			answer(code, role == null || role != p.get(0) ? AUTHEN_FAILED : OK, new byte[0]);
			break;
		default:
			answer(code, UNSUPPORTED_COMMAND, new byte[0]);
			break;
		}
	}

	private void softReset() {
		received.reset();
		pendingCommand = null;
		outbox = new byte[0];
		outboxPosition = 0;
		cameraOn = false;
		status = IDLE;
	}

	private byte[] deviceInfo() {
		byte[] name = "IriShield".getBytes(StandardCharsets.US_ASCII);
		byte[] serial = serialNumber.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer info = ByteBuffer.allocate(128 + name.length + serial.length).order(ByteOrder.LITTLE_ENDIAN);
		info.putInt(name.length).put(name);
		info.putInt(serial.length).put(serial);
		info.putShort((short) (productId == BINOCULAR ? 2 : 1)); // device type
		info.putInt(0).putInt(0);
		info.putInt(0); // no customer data
		info.putInt(0).putInt(0);
		info.putInt(0); // no manufacture data
		info.putInt(0).putInt(0);
		info.putInt(firmwareVersion >>> 16).putInt(firmwareVersion & 0xFFFF).putInt(features);
		return Arrays.copyOf(info.array(), info.position());
	}

	private static byte[] defaultDeviceConfig() {
		ByteBuffer config = ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN);
		config.put((byte) 0).put((byte) 0).putFloat(1.0f).putFloat(1.0f); // encryption, deduplication
		config.put((byte) 0).put((byte) 0).put((byte) 1).put((byte) 1).put((byte) 2).put((byte) 80); // stream
		config.putInt(115200).put((byte) 0).put((byte) 0).putFloat(0.5f).putFloat(0.5f); // UART, margins
		config.put((byte) 0).put((byte) 1).putShort((short) 0); // sleep
		return config.array();
	}

	private byte[] defaultCameraCertificate() {
		return ("Stand-in camera certificate " + serialNumber + " #" + certificateGeneration).getBytes(StandardCharsets.US_ASCII);
	}

	// ---------------------------------------------------------------------------------------------
	// capture

	private boolean binocular() {
		return productId == BINOCULAR;
	}

	/** The eyes (0 right or only, 1 left) that the capture asks for. */
	private int[] askedEyes() {
		if (!binocular() || eyeMode == 1) {
			return new int[] { 0 };
		}
		return eyeMode == 2 ? new int[] { 1 } : new int[] { 0, 1 };
	}

	/** A poll is a frame: an eye in front of the camera moves the capture on. */
	private void advance() {
		if (status != READY && status != CAPTURING) {
			return;
		}
		boolean seen = false;
		for (int eye : askedEyes()) {
			seen |= eyes[eye] != null;
		}
		if (!seen) {
			return;
		}
		frames++;
		boolean enough = frames >= (captureMode == 2 ? requiredFrames : TIME_BASED_POLLS);
		if (enough && (operationMode != 2 || operated)) {
			status = COMPLETE;
			for (int eye : askedEyes()) {
				captured[eye] = eyes[eye] == null ? null : eyes[eye].clone();
			}
		} else {
			status = CAPTURING;
		}
	}

	private void clearCapture(int eyeSubtype) {
		if (eyeSubtype == 0 || eyeSubtype == 1 || eyeSubtype == 3) {
			captured[0] = null;
		}
		if (eyeSubtype == 0 || eyeSubtype == 2 || eyeSubtype == 3) {
			captured[1] = null;
		}
		if (captured[0] == null && captured[1] == null) {
			status = IDLE;
		}
	}

	private void streamImage(int code) {
		if (!cameraOn) {
			answer(code, SE_NOT_INIT, new byte[0]);
			return;
		}
		advance();
		int[] shown = askedEyes();
		ByteBuffer data = ByteBuffer.allocate(10 + shown.length * WIDTH * HEIGHT).order(ByteOrder.LITTLE_ENDIAN);
		data.put((byte) status).put((byte) 2).putInt(WIDTH).putInt(HEIGHT);
		for (int eye : shown) {
			data.put(eyes[eye] != null ? eyes[eye] : new byte[WIDTH * HEIGHT]);
		}
		answerData(code, OK, data.array(), WIDTH, HEIGHT);
	}

	/**
	 * The captured eyes to return and the result for them: no completed capture gives no frame, and
	 * both eyes asked with one missing gives the missing eye's unqualified code.
	 */
	private int capturedEyes(List<Integer> result) {
		for (int eye : askedEyes()) {
			if (captured[eye] != null) {
				result.add(eye);
			}
		}
		if (result.isEmpty()) {
			return SE_NO_FRAME_AVAILABLE;
		}
		if (askedEyes().length == 2 && result.size() == 1) {
			return result.get(0) == 1 ? SE_RIGHT_FRAME_UNQUALIFIED : SE_LEFT_FRAME_UNQUALIFIED;
		}
		return OK;
	}

	private int eyeSide(int eye) {
		return binocular() ? eye + 1 : 0;
	}

	private void resultImage(int code, ByteBuffer p, byte[] volatileInfo) {
		int kind = p.get(0);
		int format = p.get(1) & 0xFF;
		if (format == 10 || format == 0x8A) {
			answer(code, UNSUPPORTED_IMAGE_FORMAT, new byte[0]);
			return;
		}
		if (format != 2 && format != 0x82) {
			answer(code, INVALID_PARAMETER, new byte[0]);
			return;
		}
		List<Integer> shown = new ArrayList<Integer>();
		int result = capturedEyes(shown);
		if (shown.isEmpty()) {
			answer(code, result, new byte[0]);
			return;
		}
		// one eye asked on a binocular scanner: the two-slot layout, the other slot an empty record
		if (binocular() && askedEyes().length == 1) {
			shown.add(-1);
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int eye : shown) {
			byte[] image = eye < 0 ? ByteBuffer.allocate(10).put((byte) kind).put((byte) format).array()
					: format == 2 ? rawImage(kind, captured[eye]) : vendorImage(kind, eye);
			if (code == 0x200D) {
				// no keys here: the "encrypted" image is the plain one, then the volatile info
				data.write(ints(image.length), 0, 4);
				data.write(image, 0, image.length);
				data.write(ints(volatileInfo.length), 0, 4);
				data.write(volatileInfo, 0, volatileInfo.length);
			} else {
				data.write(image, 0, image.length);
			}
		}
		answerData(code, result, data.toByteArray());
	}

	private static byte[] rawImage(int kind, byte[] pixels) {
		ByteBuffer image = ByteBuffer.allocate(10 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
		image.put((byte) kind).put((byte) 2).putInt(WIDTH).putInt(HEIGHT).put(pixels);
		return image.array();
	}

	/** Format 0x82: kind, format, record size, 0, then the record with the vendor's image header. */
	private byte[] vendorImage(int kind, int eye) {
		byte[] serial = serialNumber.getBytes(StandardCharsets.US_ASCII);
		serial = Arrays.copyOf(serial, Math.min(serial.length, 16));
		int recordSize = 1 + 4 + 1 + 2 + 4 + serial.length + 2 + 2 + 4 + 4 + 32 + WIDTH * HEIGHT;
		ByteBuffer image = ByteBuffer.allocate(10 + recordSize).order(ByteOrder.LITTLE_ENDIAN);
		image.put((byte) kind).put((byte) 0x82).putInt(recordSize).putInt(0);
		image.put((byte) 0xFF).putInt(2).put((byte) eyeSide(eye)).putShort((short) productId);
		image.putInt(serial.length).put(serial);
		image.putShort((short) kind).putShort((short) 2).putInt(WIDTH).putInt(HEIGHT);
		image.put(new byte[32]).put(captured[eye]);
		return image.array();
	}

	private void resultQuality(int code) {
		List<Integer> shown = new ArrayList<Integer>();
		int result = capturedEyes(shown);
		if (shown.isEmpty()) {
			answer(code, result, new byte[0]);
			return;
		}
		byte[] payload;
		if (binocular() && result == OK) {
			payload = new byte[4];
			for (int i = 0; i < shown.size(); i++) {
				quality(captured[shown.get(i)], payload, 2 * i);
			}
		} else {
			payload = new byte[2];
			quality(captured[shown.get(0)], payload, 0);
		}
		answer(code, result, payload);
	}

	/**
	 * Usable area: the share of pixels neither too dark nor too bright; total score: the contrast,
	 * as the standard deviation against 64, both in percent.
	 */
	private static void quality(byte[] pixels, byte[] out, int offset) {
		long sum = 0, squares = 0, usable = 0;
		for (byte b : pixels) {
			int v = b & 0xFF;
			sum += v;
			squares += (long) v * v;
			if (v > 30 && v < 225) {
				usable++;
			}
		}
		double mean = (double) sum / pixels.length;
		double deviation = Math.sqrt(Math.max(0, (double) squares / pixels.length - mean * mean));
		out[offset] = (byte) Math.min(100, Math.round(deviation * 100 / 64));
		out[offset + 1] = (byte) (usable * 100 / pixels.length);
	}

	/** An ISO/IEC 19794-6 record: "IIR", the revision, the length, then each eye's raw image. */
	private void isoImage(int code, ByteBuffer p) {
		int revision = p.get(0);
		int format = p.get(2) & 0xFF;
		int eyeSubtype = firmwareVersion > 0x2001B ? p.get(8) : 0;
		if (format == 10) {
			answer(code, UNSUPPORTED_IMAGE_FORMAT, new byte[0]);
			return;
		}
		List<Integer> shown = new ArrayList<Integer>();
		if (!binocular() || eyeSubtype == 0) {
			for (int eye = 0; eye < 2 && shown.isEmpty(); eye++) {
				if (captured[eye] != null) {
					shown.add(eye);
				}
			}
		} else if (eyeSubtype == 3) {
			if (captured[0] != null && captured[1] != null) {
				shown.addAll(Arrays.asList(0, 1));
			}
		} else if (captured[eyeSubtype - 1] != null) {
			shown.add(eyeSubtype - 1);
		}
		if (shown.isEmpty()) {
			answer(code, SE_NO_FRAME_AVAILABLE, new byte[0]);
			return;
		}
		int length = 16 + shown.size() * (9 + WIDTH * HEIGHT);
		ByteBuffer record = ByteBuffer.allocate(length); // ISO records are big-endian
		record.put("IIR\0".getBytes(StandardCharsets.US_ASCII));
		record.put((revision == 1 ? "010\0" : "020\0").getBytes(StandardCharsets.US_ASCII));
		record.putInt(length).putShort((short) shown.size()).putShort((short) 0);
		for (int eye : shown) {
			record.put((byte) eyeSide(eye)).putShort((short) WIDTH).putShort((short) HEIGHT);
			record.putInt(WIDTH * HEIGHT).put(captured[eye]);
		}
		answerData(code, OK, record.array());
	}

	// ---------------------------------------------------------------------------------------------
	// templates, gallery, matching

	/** The sample pairs of the iris code, the same for every template. */
	private static int[] codeSamples() {
		Random random = new Random(19794);
		int[] samples = new int[2 * CODE_BITS];
		for (int i = 0; i < samples.length; i++) {
			double angle = random.nextDouble() * 2 * Math.PI, radius = 50 + random.nextDouble() * 75;
			int x = (int) (WIDTH / 2 + radius * Math.cos(angle)), y = (int) (HEIGHT / 2 + radius * Math.sin(angle));
			samples[i] = y * WIDTH + x;
		}
		return samples;
	}

	/** The template of the completed capture, or null. */
	private byte[] captureTemplate() {
		List<Integer> shown = new ArrayList<Integer>();
		capturedEyes(shown);
		if (shown.isEmpty()) {
			return null;
		}
		int[] counts = new int[3]; // left, right, unknown
		ByteBuffer template = ByteBuffer.allocate(TEMPLATE_HEADER_SIZE + shown.size() * (1 + CODE_SIZE)).order(ByteOrder.LITTLE_ENDIAN);
		template.position(TEMPLATE_HEADER_SIZE);
		for (int eye : shown) {
			int side = eyeSide(eye);
			counts[side == 2 ? 0 : side == 1 ? 1 : 2]++;
			template.put((byte) side);
			byte[] code = new byte[CODE_SIZE];
			for (int bit = 0; bit < CODE_BITS; bit++) {
				if ((captured[eye][CODE_SAMPLES[2 * bit]] & 0xFF) > (captured[eye][CODE_SAMPLES[2 * bit + 1]] & 0xFF)) {
					code[bit / 8] |= (byte) (1 << (bit % 8));
				}
			}
			template.put(code);
		}
		template.putInt(0, TEMPLATE_VERSION).putInt(4, firmwareVersion);
		template.put(8, (byte) counts[0]).put(9, (byte) counts[1]).put(10, (byte) counts[2]).put(11, (byte) shown.size());
		return template.array();
	}

	private static boolean validTemplate(byte[] template) {
		if (template == null || template.length < TEMPLATE_HEADER_SIZE) {
			return false;
		}
		ByteBuffer header = ByteBuffer.wrap(template).order(ByteOrder.LITTLE_ENDIAN);
		return header.getInt(0) == TEMPLATE_VERSION && template.length == TEMPLATE_HEADER_SIZE + template[11] * (1 + CODE_SIZE);
	}

	/**
	 * The smallest share of differing code bits between irises of the two templates whose sides
	 * agree (an unknown side agrees with any); 1 when none can be compared.
	 */
	private static float distance(byte[] a, byte[] b) {
		float best = 1f;
		for (int i = 0; i < a[11]; i++) {
			int sideA = a[TEMPLATE_HEADER_SIZE + i * (1 + CODE_SIZE)];
			for (int j = 0; j < b[11]; j++) {
				int sideB = b[TEMPLATE_HEADER_SIZE + j * (1 + CODE_SIZE)];
				if (sideA != sideB && sideA != 0 && sideB != 0) {
					continue;
				}
				int differing = 0;
				for (int k = 1; k <= CODE_SIZE; k++) {
					differing += Integer.bitCount((a[TEMPLATE_HEADER_SIZE + i * (1 + CODE_SIZE) + k]
							^ b[TEMPLATE_HEADER_SIZE + j * (1 + CODE_SIZE) + k]) & 0xFF);
				}
				best = Math.min(best, (float) differing / CODE_BITS);
			}
		}
		return best;
	}

	private void resultTemplate(int code) {
		byte[] template = captureTemplate();
		if (template == null) {
			answer(code, SE_NO_FRAME_AVAILABLE, new byte[0]);
		} else {
			answerData(code, capturedEyes(new ArrayList<Integer>()), template);
		}
	}

	private void templateInfo(int code, byte[] template) {
		if (!validTemplate(template)) {
			answer(code, TPL_CORRUPTED, new byte[0]);
		} else {
			answer(code, OK, Arrays.copyOf(template, TEMPLATE_HEADER_SIZE));
		}
	}

	private void enroll(int code, String id, byte[] template) {
		if (template == null) {
			answer(code, SE_NO_FRAME_AVAILABLE, new byte[0]);
		} else if (!validTemplate(template)) {
			answer(code, TPL_CORRUPTED, new byte[0]);
		} else {
			gallery.put(id, template.clone());
			answer(code, OK, ints(template[11])); // the irises enrolled
		}
	}

	private void galleryInfo(int code, Set<String> ids, ByteBuffer p, byte[] block) {
		boolean withIds = payloadSize(block) < 1 || p.get(0) != 0;
		int used = 0;
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		for (String id : ids) {
			byte[] template = gallery.get(id);
			used += template != null ? template[11] : 1;
			byte[] bytes = (id + "\0").getBytes(StandardCharsets.US_ASCII);
			list.write(bytes, 0, bytes.length);
		}
		if (ids.isEmpty()) {
			answer(code, GAL_EMPTY, ints(0, 0, MAX_SLOTS, 0));
			return;
		}
		answer(code, OK, ints(ids.size(), used, MAX_SLOTS, list.size()));
		if (withIds) {
			queue(list.toByteArray());
		}
	}

	private void compare(int code, byte[] template) {
		byte[] capture = captureTemplate();
		if (capture == null) {
			answer(code, SE_NO_FRAME_AVAILABLE, new byte[0]);
		} else if (!validTemplate(template)) {
			answer(code, TPL_CORRUPTED, new byte[0]);
		} else {
			answer(code, OK, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(distance(capture, template)).array());
		}
	}

	private void compare1N(int code, float maxDistance) {
		byte[] capture = captureTemplate();
		if (capture == null) {
			answer(code, SE_NO_FRAME_AVAILABLE, new byte[0]);
			return;
		}
		List<Map.Entry<String, Float>> matches = new ArrayList<Map.Entry<String, Float>>();
		for (Map.Entry<String, byte[]> enrollee : gallery.entrySet()) {
			float distance = distance(capture, enrollee.getValue());
			if (distance <= maxDistance) {
				matches.add(new AbstractMap.SimpleEntry<String, Float>(enrollee.getKey(), distance));
			}
		}
		matches.sort(Map.Entry.comparingByValue());
		ByteBuffer list = ByteBuffer.allocate(matches.size() * 36).order(ByteOrder.LITTLE_ENDIAN);
		for (Map.Entry<String, Float> match : matches) {
			list.put(Arrays.copyOf(match.getKey().getBytes(StandardCharsets.US_ASCII), 32)).putFloat(match.getValue());
		}
		answer(code, OK, ints(matches.size(), list.capacity()));
		if (!matches.isEmpty()) {
			queue(list.array());
		}
	}
}
