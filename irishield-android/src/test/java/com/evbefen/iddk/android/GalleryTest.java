/*
 * Checks template, gallery, matching, certificate, encrypted-data and administration calls on one
 * monocular scanner per test. The setup captures OTHER_EYE and keeps its template in
 * otherTemplate, then shows EYE and captures again. After that, the current result is EYE's
 * capture and otherTemplate is a template of a different eye. enrollCapture stores the current
 * result and enrollTemplate stores otherTemplate. Matching against the current capture therefore
 * gives near zero for the first and a larger distance for the second. The handle opened in the
 * setup is closed after each test.
 */
package com.evbefen.iddk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInScanner;

/** S9 to S13 and S15: templates, gallery, matching, certificates, encrypted data, administration. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static final byte[] EYE = StandInScanner.eyeImage(1);
	private static final byte[] OTHER_EYE = StandInScanner.eyeImage(2);

	private final Context context = RuntimeEnvironment.getApplication();
	private final Iddk2000Apis api = Iddk2000Apis.getInstance(context);
	/**
	 * A fresh scanner comes with each test instance. present changes the eye it shows between the
	 * two captures of the setup.
	 */
	private final StandInScanner scanner = new StandInScanner(StandInScanner.MONOCULAR).present(OTHER_EYE);
	private HIRICAMM handle;
	private byte[] otherTemplate;

	/**
	 * Order matters: the template has to be read while OTHER_EYE's capture is the current result,
	 * because the second capture replaces it.
	 */
	@Before
	public void captureTheOtherEye() {
		handle = Scanners.open(context, api, scanner);
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_UNKNOWN_EYE);
		otherTemplate = template();
		scanner.present(EYE);
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_UNKNOWN_EYE);
	}

	@After
	public void close() {
		api.closeDevice(handle);
	}

	/**
	 * Reads the current result template. Any nonzero code fails the test here, so callers only see
	 * data from a successful read.
	 */
	private byte[] template() {
		IddkDataBuffer template = new IddkDataBuffer();
		assertEquals(0, api.getResultTemplate(handle, template).getValue());
		return template.getData();
	}

	/**
	 * Wraps an array for the calls that take their input as an IddkDataBuffer.
	 */
	private static IddkDataBuffer buffer(byte[] data) {
		IddkDataBuffer buffer = new IddkDataBuffer();
		buffer.setData(data);
		return buffer;
	}

	@Test
	public void resultTemplateAndItsInfo() {
		byte[] template = template();
		// Reading twice gives equal bytes, so getResultTemplate leaves the result in place for
		// later calls.
		assertArrayEquals(template, template());
		IddkTemplateInfo info = new IddkTemplateInfo();
		assertEquals(0, api.getTemplateInfo(handle, buffer(template), info).getValue());
		assertEquals(1, info.getUnknownIrisCount());
		assertEquals(1, info.getTotalIrisCount());
		assertEquals(0, info.getLeftIrisCount());
		// A 20-byte zero array is not accepted as a template, and getTemplateInfo returns a
		// nonzero code instead of counts.
		assertEquals(0x5002, api.getTemplateInfo(handle, buffer(new byte[20]), info).getValue());
	}

	@Test
	public void galleryEnrollsListsUnenrollsAndCommits() {
		// A null ID removes every enrollee, as the later empty gallery shows, so the test starts
		// from an empty gallery.
		assertEquals(0, api.unenrollTemplate(handle, null).getValue());
		assertEquals(0, api.enrollCapture(handle, "alice").getValue());
		assertEquals(0, api.enrollTemplate(handle, "bob", buffer(otherTemplate)).getValue());
		ArrayList<String> ids = new ArrayList<String>();
		IddkInteger count = new IddkInteger(), used = new IddkInteger(), max = new IddkInteger();
		assertEquals(0, api.getGalleryInfo(handle, ids, count, used, max).getValue());
		// IDs come back in enrollment order, and used counts both entries.
		assertEquals(Arrays.asList("alice", "bob"), ids);
		assertEquals(2, used.getValue());
		IddkTemplateInfo info = new IddkTemplateInfo();
		assertEquals(0, api.getEnrolleeInfo(handle, "bob", info).getValue());
		assertEquals(1, info.getTotalIrisCount());
		IddkDataBuffer enrolled = new IddkDataBuffer();
		assertEquals(0, api.getEnrolleeTemplate(handle, "bob", enrolled).getValue());
		assertArrayEquals(otherTemplate, enrolled.getData());
		// The committed state, with both enrollees, is what loadGallery brings back after the
		// removals below.
		assertEquals(0, api.commitGallery(handle).getValue());

		assertEquals(0, api.unenrollTemplate(handle, "alice").getValue());
		// Removing an ID that is already gone returns a nonzero code.
		assertEquals(0x4005, api.unenrollTemplate(handle, "alice").getValue());
		assertEquals(0, api.getGalleryInfo(handle, ids, count, null, null).getValue());
		assertEquals(Arrays.asList("bob"), ids);
		assertEquals(0, api.unenrollTemplate(handle, null).getValue());
		// With an empty gallery getGalleryInfo returns a nonzero code but still clears ids and
		// sets count to 0.
		assertEquals(0x4003, api.getGalleryInfo(handle, ids, count, null, null).getValue());
		assertEquals(0, count.getValue());
		assertTrue(ids.isEmpty());
		assertEquals(0, api.loadGallery(handle, ids, count, null, null).getValue());
		assertEquals(Arrays.asList("alice", "bob"), ids);

		// An ID with a space and a 32-character ID are both refused. An ID that was never enrolled
		// gets a different code from these.
		assertEquals(15, api.enrollCapture(handle, "al ice").getValue());
		assertEquals(15, api.enrollTemplate(handle, "abcdefghijklmnopqrstuvwxyz012345", buffer(otherTemplate)).getValue());
		assertEquals(0x4005, api.getEnrolleeInfo(handle, "carol", info).getValue());
	}

	@Test
	public void matchingOneToOneAndOneToMany() {
		assertEquals(0, api.unenrollTemplate(handle, null).getValue());
		assertEquals(0, api.enrollCapture(handle, "same").getValue());
		assertEquals(0, api.enrollTemplate(handle, "other", buffer(otherTemplate)).getValue());
		IddkFloat distance = new IddkFloat();
		// The enrollee stored from the current capture matches it at a distance near 0, while
		// otherTemplate lies more than 0.3 away.
		assertEquals(0, api.compare11(handle, "same", distance).getValue());
		assertEquals(0f, distance.getValue(), 0.01f);
		assertEquals(0, api.compare11WithTemplate(handle, buffer(otherTemplate), distance).getValue());
		assertTrue(distance.getValue() > 0.3f);

		ArrayList<IddkComparisonResult> results = new ArrayList<IddkComparisonResult>();
		// compare1N returns only enrollees within the threshold. At 0.2 that is only the same eye;
		// at 1.0 both come back, with the other eye second.
		assertEquals(0, api.compare1N(handle, 0.2f, results).getValue());
		assertEquals(1, results.size());
		assertEquals("same", results.get(0).getEnrollId());
		assertEquals(0, api.compare1N(handle, 1.0f, results).getValue());
		assertEquals(2, results.size());
		assertEquals("other", results.get(1).getEnrollId());
	}

	@Test
	public void certificatesAndNonvolatileInfo() {
		IddkDataBuffer certificate = new IddkDataBuffer();
		assertEquals(0, api.getCameraCertificate(handle, certificate).getValue());
		// Kept to show that resetCertificates restores neither this certificate nor the updated
		// one.
		byte[] original = certificate.getData();
		assertEquals(0, api.updateCustomerCertificate(handle, buffer("customer".getBytes(StandardCharsets.US_ASCII))).getValue());
		byte[] camera = "camera certificate".getBytes(StandardCharsets.US_ASCII);
		// updateCameraCertificate takes the certificate and a second buffer, and reading back
		// gives the new certificate bytes.
		assertEquals(0, api.updateCameraCertificate(handle, buffer(camera), buffer(new byte[] { 1, 2, 3 })).getValue());
		assertEquals(0, api.getCameraCertificate(handle, certificate).getValue());
		assertArrayEquals(camera, certificate.getData());
		assertEquals(0, api.resetCertificates(handle, true, true).getValue());
		assertEquals(0, api.getCameraCertificate(handle, certificate).getValue());
		// After both certificates are reset, the camera certificate differs from the one read at
		// the start and from the updated one.
		assertTrue(!Arrays.equals(camera, certificate.getData()) && !Arrays.equals(original, certificate.getData()));
		assertEquals(0, api.updateNonvolatileInfo(handle, buffer(new byte[] { 9, 8, 7 })).getValue());
		// A null buffer is accepted, but an empty array is refused.
		assertEquals(0, api.updateNonvolatileInfo(handle, null).getValue());
		assertEquals(15, api.updateNonvolatileInfo(handle, buffer(new byte[0])).getValue());
	}

	@Test
	public void encryptedDataEnrolledAndCompared() {
		// The same volatile info goes to every encrypted call. The encrypted result template is
		// enrolled as returned, and the enrolled copy compares near 0 with the current capture.
		IddkDataBuffer volatileInfo = buffer(new byte[] { 5, 6 });
		IddkDataBuffer encrypted = new IddkDataBuffer();
		assertEquals(0, api.getEncryptedResultTemplate(handle, volatileInfo, encrypted).getValue());
		assertEquals(0, api.unenrollTemplate(handle, null).getValue());
		assertEquals(0, api.enrollEncryptedTemplate(handle, "secret", encrypted).getValue());
		IddkDataBuffer enrolled = new IddkDataBuffer();
		assertEquals(0, api.getEncryptedEnrolleeTemplate(handle, volatileInfo, "secret", enrolled).getValue());
		// distance starts at 1, so a value the call left unchanged would fail the near-zero check.
		IddkFloat distance = new IddkFloat(1f);
		assertEquals(0, api.compare11WithEncryptedTemplate(handle, enrolled, distance).getValue());
		assertEquals(0f, distance.getValue(), 0.01f);

		ArrayList<IddkDataBuffer> images = new ArrayList<IddkDataBuffer>();
		assertEquals(0, api.getEncryptedResultImage(handle, new IddkImageKind(IddkImageKind.IDDK_IKIND_K1),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW), (byte) 1, volatileInfo, images, new IddkInteger()).getValue());
		// For the encrypted image only the presence of data is checked. The encrypted ISO image
		// still starts with the same IIR marker as the plain one.
		assertNotNull(images.get(0).getData());
		IddkDataBuffer iso = new IddkDataBuffer();
		assertEquals(0, api.getEncryptedResultIsoImage(handle, new IddkIsoRevision(IddkIsoRevision.IDDK_IISO_2011),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW), new IddkImageKind(IddkImageKind.IDDK_IKIND_K1), (byte) 1,
				new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), volatileInfo, iso).getValue());
		assertEquals("IIR", new String(iso.getData(), 0, 3, StandardCharsets.US_ASCII));
	}

	@Test
	public void administration() {
		// enrollAsAdmin stores the current capture under an admin ID. Login succeeds for that ID
		// and is refused for an ID never enrolled.
		assertEquals(0, api.enrollAsAdmin(handle, "boss").getValue());
		ArrayList<String> admins = new ArrayList<String>();
		assertEquals(0, api.getAdminGalleryInfo(handle, admins, null, null, null).getValue());
		assertTrue(admins.contains("boss"));
		assertEquals(0, api.login(handle, "boss", new IddkSystemRole(IddkSystemRole.IDDK_SYS_ROLE_ADMIN)).getValue());
		assertEquals(0, api.lockDevice(handle).getValue());
		assertEquals(0, api.unlockDevice(handle).getValue());
		assertEquals(0, api.logout(handle).getValue());
		assertEquals(0x10, api.login(handle, "stranger", new IddkSystemRole(IddkSystemRole.IDDK_SYS_ROLE_ADMIN)).getValue());

		assertEquals(0, api.enrollCapture(handle, "helper").getValue());
		// setUserRole raises an ID enrolled from a capture to superuser. That user can then remove
		// the admin, after which the admin's login is refused.
		assertEquals(0, api.setUserRole(handle, "helper", new IddkSystemRole(IddkSystemRole.IDDK_SYS_ROLE_SUPERUSER)).getValue());
		assertEquals(0, api.login(handle, "helper", new IddkSystemRole(IddkSystemRole.IDDK_SYS_ROLE_SUPERUSER)).getValue());
		assertEquals(0, api.unenrollAdmin(handle, "boss").getValue());
		assertEquals(0x10, api.login(handle, "boss", new IddkSystemRole(IddkSystemRole.IDDK_SYS_ROLE_ADMIN)).getValue());
		// an unknown role is refused, not taken as ADMIN (0)
		assertThrows(IllegalArgumentException.class, () -> new IddkSystemRole(7));
	}
}
