/*
 * Downloads an APK from a URL and hands it to the system package installer. The one method starts
 * a worker thread that streams the response into the app's external download folder and then posts
 * the install intent to the main looper. The context given at construction is used from both
 * threads: it supplies the folder and starts the installer.
 */
package com.dordania.wzzhdku;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/* 下载 apk 并且安装 */
public class UpdateManager
{
	private Context m_context;

	public UpdateManager(Context pContext)
	{
		m_context = pContext;
	}

	// Downloads off the UI thread into the app's download folder, then starts the package
	// installer on the UI thread. A failed download is logged and installs nothing.
	public void downloadApkAndinstallApk(final String DownLoadUrl)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The saved file is named after the URL's last path segment, so a later download
				// with the same name overwrites the earlier file.
				final File apkFile = new File(m_context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
						Uri.parse(DownLoadUrl).getLastPathSegment());
				try (InputStream in = new URL(DownLoadUrl).openStream();
						OutputStream out = new FileOutputStream(apkFile))
				{
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the stream, so the loop stops there; the
					// buffer is never empty, so a read of 0 cannot end it early.
					for (int n; (n = in.read(buffer)) > 0; )
					{
						out.write(buffer, 0, n);
					}
				}
				catch (Exception e)
				{
					Log.e("UpdateManager", "download failed: " + DownLoadUrl, e);
					return;
				}
				// The return in the catch block means a failed download never reaches this post.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						m_context.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
