package com.quarebex.jinmi.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's media provider (authority MediaStore.AUTHORITY), which the host here lacks. Only what
 * the camera path calls: scanning a file records it and answers a content URI of its own for it (Android turns
 * a camera's file:// output into one this way), and opening that URI opens the recorded file.
 */
public class MediaProvider extends ContentProvider {
	private static final Uri FILES = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/file");
	private final List<File> files = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		File file = new File(arg);
		int id = files.indexOf(file);
		if (id < 0) {
			files.add(file);
			id = files.size() - 1;
		}
		Bundle answer = new Bundle();
		answer.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(FILES, id));
		return answer;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		if (id < 0 || id >= files.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(files.get((int) id), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
