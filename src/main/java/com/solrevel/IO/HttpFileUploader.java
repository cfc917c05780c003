package com.solrevel.IO;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * HTTP client for the score server. Each request runs on the calling thread and fills this
 * uploader's reader with the XML answer: a root element with one child per row, each row holding
 * one child element per field. The reader exists from construction, so it can be handed out
 * before the request runs.
 */
public class HttpFileUploader
{
	static final String BOUNDARY = "----HttpFileUploaderBoundary7d93a1";

	String _url;
	String _query;
	String _filePath;
	WebReader _reader = new WebReader();

	public HttpFileUploader(Context context, String url, String query, String filePath)
	{
		_url = url;
		_query = query;
		_filePath = filePath;
	}

	public WebReader GetReader()
	{
		return _reader;
	}

	// GET of url+query. The body is stored in the file path when one is given.
	public WebReader Get()
	{
		_Request(_url + _query, null, false);
		return _reader;
	}

	// Uploads the file at the file path to url+query as a multipart file part.
	public WebReader Post()
	{
		_Request(_url + _query, "", true);
		return _reader;
	}

	// Posts "name=value&name2=value2" (values URL-encoded) as multipart form fields holding the
	// decoded values, with the file when a path is given.
	public WebReader MultiPost(String fields)
	{
		_Request(_url, fields, _filePath.length() > 0);
		return _reader;
	}

	// A null fields string means GET. Any failure or a status other than 200 leaves the reader invalid.
	void _Request(String url, String fields, boolean withFile)
	{
		byte[] body = null;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (fields != null)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				for (String field : fields.split("&"))
				{
					int eq = field.indexOf('=');
					if (eq > 0)
						_WritePart(out, field.substring(0, eq), null, URLDecoder.decode(field.substring(eq + 1), "UTF-8").getBytes("UTF-8"));
				}
				if (withFile)
				{
					File f = new File(_filePath);
					_WritePart(out, "file", f.getName(), _ReadAll(new FileInputStream(f)));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				body = _ReadAll(conn.getInputStream());
				if (fields == null && _filePath.length() > 0)
				{
					FileOutputStream fos = new FileOutputStream(_filePath);
					fos.write(body);
					fos.close();
				}
			}
			conn.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			body = null;
		}
		_reader._SetRows(_Parse(body));
	}

	static void _WritePart(OutputStream out, String name, String fileName, byte[] data) throws IOException
	{
		String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
		if (fileName != null)
			head += "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream";
		out.write((head + "\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write("\r\n".getBytes("UTF-8"));
	}

	static byte[] _ReadAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0)
			buf.write(chunk, 0, n);
		in.close();
		return buf.toByteArray();
	}

	// Returns the rows as field maps, or null when there is no body or it does not parse.
	static ArrayList<HashMap<String, String>> _Parse(byte[] body)
	{
		if (body == null)
			return null;
		try
		{
			SAXReader sax = new SAXReader();
			// External entities and DTDs resolve to nothing.
			sax.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = sax.read(new ByteArrayInputStream(body));
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (Element row : doc.getRootElement().elements())
			{
				HashMap<String, String> fields = new HashMap<String, String>();
				for (Element field : row.elements())
					fields.put(field.getName(), field.getTextTrim());
				rows.add(fields);
			}
			return rows;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The answer of one request. It is busy from creation until the request has finished, and valid
	 * only when the answer arrived and parsed. The request thread fills it while another thread polls.
	 */
	public class WebReader
	{
		boolean _busy = true;
		ArrayList<HashMap<String, String>> _rows;
		int _row = -1;

		synchronized void _SetRows(ArrayList<HashMap<String, String>> rows)
		{
			_rows = rows;
			_busy = false;
		}

		public synchronized boolean IsBusy()
		{
			return _busy;
		}

		public synchronized boolean IsValid()
		{
			return !_busy && _rows != null;
		}

		// Moves to the next row. False while busy, when invalid, and after the last row.
		public synchronized boolean Read()
		{
			if (_busy || _rows == null || _row + 1 >= _rows.size())
				return false;
			_row++;
			return true;
		}

		public synchronized String GetString(String name, String def)
		{
			if (_busy || _rows == null || _row < 0)
				return def;
			String value = _rows.get(_row).get(name);
			return value == null ? def : value;
		}

		public int GetInt(String name, int def)
		{
			try
			{
				return Integer.parseInt(GetString(name, ""));
			}
			catch (NumberFormatException e)
			{
				return def;
			}
		}
	}
}
