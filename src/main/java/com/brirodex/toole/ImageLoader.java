/*
 * Loads pictures into ImageViews by decoding them on a fixed thread pool and posting each result
 * back to the main thread. loadImage records the path wanted for the view, queues a decode task,
 * and submits one pool job that takes a single task from the queue's head (FIFO) or tail (LIFO).
 * The shared weak map of wanted paths lets a result reach a view only if no later path was asked
 * for it.
 */
package com.brirodex.toole;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image, a URL or a local file path, into an ImageView off the main thread. The queued
 * loads run first-in or last-in first; a view shows the last path asked for it.
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;

	private final ExecutorService pool;
	private final Type type;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	/**
	 * The last path asked for each view, under its own lock; weak keys let a view that is gone
	 * drop out.
	 */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	private ImageLoader(int threadCount, Type type) {
		this.pool = Executors.newFixedThreadPool(threadCount);
		this.type = type;
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView view) {
		synchronized (wanted) {
			wanted.put(view, path);
		}
		synchronized (tasks) {
			tasks.add(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = decode(path);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							synchronized (wanted) {
								// A bitmap for an older path is dropped: if a and then b are asked
								// for one view and a finishes last, a is skipped because the map
								// holds b.
								if (bitmap != null && path.equals(wanted.get(view))) {
									view.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			});
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (tasks) {
					// Each pool job takes one task, whichever is first or last at that moment, so
					// with LIFO the newest request runs first.
					task = type == Type.FIFO ? tasks.pollFirst() : tasks.pollLast();
				}
				if (task != null) {
					task.run();
				}
			}
		});
	}

	private static Bitmap decode(String path) {
		HttpURLConnection connection = null;
		try {
			InputStream in;
			if (path.startsWith("http://") || path.startsWith("https://")) {
				connection = (HttpURLConnection) new URL(path).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				in = connection.getInputStream();
			} else {
				in = new FileInputStream(path);
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// A failed connect or read is logged and gives null, which the main-thread post skips.
			L.i("image===>" + path + " " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
