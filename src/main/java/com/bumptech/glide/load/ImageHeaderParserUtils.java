package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import h.b;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A class for resolving image properties from the raw bytes of an image header.
 * 
 */
public final class ImageHeaderParserUtils {

	/**
	 * Parses and returns the orientation from the given {@link InputStream} and the underlying list of parsers.
	 * 
	 * @param parsers
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getOrientation(InputStream, b)}.
	 * @param is
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getOrientation(InputStream, b)}.
	 * @param byteArrayPool
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getOrientation(InputStream, b)}.
	 * @return See {@link com.bumptech.glide.load.ImageHeaderParser#getOrientation(InputStream, b)}.
	 */
	public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is,
			@NonNull final b byteArrayPool) throws IOException {
		// A null stream returns -1 without trying any parser.
		if (is == null) {
			return -1;
		}

		InputStream minimumBufferIs = is;
		// Streams without mark support are wrapped in a pooled buffer so every parser can be
		// rewound.
		if (!is.markSupported()) {
			minimumBufferIs = new RecyclableBufferedInputStream(is, byteArrayPool);
		}

		// We need to mark a relatively large number of bytes before parsing metadata so that we can reset.
		final int fiveMb = 5 * 1024 * 1024;
		// The limit is 5 * 1024 * 1024 = 5,242,880 bytes. A parser that reads past it may make
		// reset fail.
		minimumBufferIs.mark(fiveMb);

		// A final copy is needed because the anonymous class captures it.
		final InputStream markedIs = minimumBufferIs;
		return c(parsers, new f_2() {
			@Override
			public int a(ImageHeaderParser parser) throws IOException {
				try {
					return parser.getOrientation(markedIs, byteArrayPool);
				} finally {
					// Rewinds after each parser, even when it throws, so the next parser starts at
					// the same byte.
					markedIs.reset();
				}
			}
		});
	}

	/**
	 * Parses and returns the orientation from the given {@link ParcelFileDescriptorRewinder} and the underlying list of
	 * parsers.
	 * 
	 * @param parsers
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getOrientation(InputStream, b)}.
	 * @param parcelFileDescriptorRewinder
	 *            Wrapper for a {@link android.os.ParcelFileDescriptor}.
	 * @param byteArrayPool
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getOrientation(InputStream, b)}.
	 * @return See {@link com.bumptech.glide.load.ImageHeaderParser#getOrientation(InputStream, b)}.
	 */
	@RequiresApi(21)
	public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
			@NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
			@NonNull final b byteArrayPool) throws IOException {
		return c(parsers, new f_2() {
			@Override
			public int a(ImageHeaderParser parser) throws IOException {
				InputStream is = null;
				// Each parser gets a fresh stream over the rewound descriptor.
				try {
					is = new RecyclableBufferedInputStream(
							new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
							byteArrayPool);
					return parser.getOrientation(is, byteArrayPool);
				} finally {
					if (is != null) {
						try {
							// Close failures are swallowed so they cannot hide the parser's
							// result.
							is.close();
						} catch (IOException ignored) {
							// Ignored.
						}
					}
					// Rewinds again so the descriptor is left at its start for the next parser or
					// caller.
					parcelFileDescriptorRewinder.rewindAndGet();
				}
			}
		});
	}

	/**
	 * Tries parsers in list order and returns the first result other than -1. An empty list gives
	 * -1. A parser's exception stops the loop and propagates.
	 */
	private static int c(@NonNull List<ImageHeaderParser> parsers, f_2 parser) throws IOException {
		int result;
		for (int i = 0, size = parsers.size(); i < size; i++) {
			ImageHeaderParser imageHeaderParser = parsers.get(i);
			result = parser.a(imageHeaderParser);
			if (result != -1) {
				return result;
			}
		}
		return -1;
	}

	/**
	 * Parses and returns the image type from the raw data represented by the {@link ByteBuffer}
	 * and the underlying list of parsers.
	 * 
	 * @param parsers
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getType(ByteBuffer)} .
	 * @param byteBuffer
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getType(ByteBuffer)} .
	 * @return See {@link com.bumptech.glide.load.ImageHeaderParser#getType(ByteBuffer)}.
	 */
	@NonNull
	public static ImageType getType(@NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer byteBuffer)
			throws IOException {

		// A null buffer returns UNKNOWN without trying any parser.
		if (byteBuffer == null) {
			return ImageType.UNKNOWN;
		}
		return g(parsers, new g_2() {
			@Override
			public ImageType a(ImageHeaderParser parser) throws IOException {
				return parser.getType(byteBuffer);
			}
		});
	}

	/**
	 * Parses and returns the image type from the given {@link InputStream} and the underlying list of parsers.
	 * 
	 * @param parsers
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getType(InputStream)}.
	 * @param is
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getType(InputStream)}.
	 * @param byteArrayPool
	 *            Used to buffer streams that do not support mark.
	 * @return See {@link com.bumptech.glide.load.ImageHeaderParser#getType(InputStream)} .
	 */
	@NonNull
	public static ImageType getType(@NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is,
			@NonNull final b byteArrayPool) throws IOException {

		if (is == null) {
			return ImageType.UNKNOWN;
		}

		InputStream minimumBufferIs = is;
		// Same buffering as for orientation: the stream must support mark so reset works between
		// parsers.
		if (!is.markSupported()) {
			minimumBufferIs = new RecyclableBufferedInputStream(is, byteArrayPool);
		}

		// We need to mark a relatively large number of bytes before parsing metadata so that we can reset.
		final int fiveMb = 5 * 1024 * 1024;
		minimumBufferIs.mark(fiveMb);

		final InputStream markedIs = minimumBufferIs;
		return g(parsers, new g_2() {
			@Override
			public ImageType a(ImageHeaderParser parser) throws IOException {
				try {
					return parser.getType(markedIs);
				} finally {
					// Rewinds after each attempt so parsers later in the list see the header from
					// the beginning.
					markedIs.reset();
				}
			}
		});
	}

	/**
	 * Parses and returns the image type from the given {@link ParcelFileDescriptorRewinder} and the
	 * underlying list of parsers.
	 * 
	 * @param parsers
	 *            See {@link com.bumptech.glide.load.ImageHeaderParser#getType(InputStream)}.
	 * @param parcelFileDescriptorRewinder
	 *            Wrapper for a {@link android.os.ParcelFileDescriptor}.
	 * @param byteArrayPool
	 *            Used to buffer the stream read from the file descriptor.
	 * @return See {@link com.bumptech.glide.load.ImageHeaderParser#getType(InputStream)}.
	 */
	@NonNull
	@RequiresApi(21)
	public static ImageType getType(@NonNull List<ImageHeaderParser> parsers,
			@NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
			@NonNull final b byteArrayPool) throws IOException {
		return g(parsers, new g_2() {
			@Override
			public ImageType a(ImageHeaderParser parser) throws IOException {
				// Each parser reads its own stream opened on the rewound descriptor.
				InputStream is = null;
				try {
					is = new RecyclableBufferedInputStream(
							new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
							byteArrayPool);
					return parser.getType(is);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignored) {
							// Ignored.
						}
					}
					// Leaves the descriptor rewound whether the parser succeeded or threw.
					parcelFileDescriptorRewinder.rewindAndGet();
				}
			}
		});
	}

	/**
	 * Returns the first result that is not UNKNOWN, in list order. An empty list or no match gives
	 * UNKNOWN.
	 */
	@NonNull
	private static ImageType g(@NonNull List<ImageHeaderParser> parsers, g_2 parser) throws IOException {
		ImageType result;
		for (int i = 0, size = parsers.size(); i < size; i++) {
			ImageHeaderParser imageHeaderParser = parsers.get(i);
			result = parser.a(imageHeaderParser);
			if (result != ImageType.UNKNOWN) {
				return result;
			}
		}
		return ImageType.UNKNOWN;
	}

	/**
	 * One orientation attempt per parser. -1 means it found no result.
	 */
	private interface f_2 {
		int a(ImageHeaderParser parser) throws IOException;
	}

	/**
	 * One type attempt per parser. UNKNOWN means it found no result.
	 */
	private interface g_2 {
		ImageType a(ImageHeaderParser parser) throws IOException;
	}
}
