package com.solrevel.IO.Obj;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a .3ds file into a t3DModel: one t3DObject per triangle mesh and one tMaterialInfo per
 * material. Unknown chunks are skipped by their length.
 */
public class ModelImport
{
	private static final int MAIN3DS          = 0x4D4D;
	private static final int EDIT3DS          = 0x3D3D;
	private static final int EDIT_OBJECT      = 0x4000;
	private static final int OBJ_TRIMESH      = 0x4100;
	private static final int TRI_VERTEXL      = 0x4110;
	private static final int TRI_FACEL1       = 0x4120;
	private static final int TRI_MATERIAL     = 0x4130;
	private static final int TRI_MAPPINGCOORS = 0x4140;
	private static final int EDIT_MATERIAL    = 0xAFFF;
	private static final int MAT_NAME         = 0xA000;
	private static final int MAT_DIFFUSE      = 0xA020;
	private static final int MAT_TEXMAP       = 0xA200;
	private static final int MAT_MAPNAME      = 0xA300;
	private static final int COLOR_F          = 0x0010;
	private static final int COLOR_24         = 0x0011;

	private final Context _context;
	private ByteBuffer    _data;
	private t3DModel      _model;
	private t3DObject     _object;       // mesh being read
	private tMaterialInfo _material;     // material being read
	private String        _objName;      // name of the enclosing EDIT_OBJECT

	public ModelImport(Context context)
	{
		_context = context;
	}

	/**
	 * Returns false, with the model possibly half filled, when the stream is not a .3ds or a chunk
	 * runs past its parent or past the end of the data.
	 */
	public boolean import3DS(t3DModel model, InputStream is)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				bytes.write(buf, 0, n);
			_data = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
			_model = model;

			tChunk file = new tChunk();
			file.length = _data.limit();
			tChunk main = readChunk(file);
			if (main.ID != MAIN3DS)
				return false;
			readChunks(main);
		}
		catch (Exception e)
		{
			return false;
		}
		model.numOfMaterials = model.Materials.size();
		model.numOfObjects = model.Objects.size();
		return true;
	}

	/**
	 * Reads a chunk header. bytesRead starts at the 6 header bytes.
	 */
	private tChunk readChunk(tChunk parent) throws IOException
	{
		tChunk chunk = new tChunk();
		chunk.ID = _data.getShort() & 0xFFFF;
		chunk.length = _data.getInt();
		chunk.bytesRead = 6;
		if (chunk.length < 6 || chunk.length > parent.length - parent.bytesRead)
			throw new IOException("bad chunk length");
		return chunk;
	}

	/**
	 * Reads the subchunks filling the rest of parent. Whatever a chunk leaves unread is skipped.
	 */
	private void readChunks(tChunk parent) throws IOException
	{
		while (parent.bytesRead < parent.length)
		{
			tChunk chunk = readChunk(parent);
			int end = _data.position() - chunk.bytesRead + chunk.length;
			switch (chunk.ID)
			{
			case EDIT3DS:
			case MAT_DIFFUSE:
			case MAT_TEXMAP:
				readChunks(chunk);
				break;
			case EDIT_OBJECT:
				_objName = readString(chunk);
				readChunks(chunk);
				break;
			case OBJ_TRIMESH:
				_object = new t3DObject(_context);
				_object.strName = _objName;
				_object.materialID = -1;
				_model.Objects.add(_object);
				readChunks(chunk);
				break;
			case TRI_VERTEXL:
				_object.numOfVerts = _data.getShort() & 0xFFFF;
				_object.Verts = new int[3 * _object.numOfVerts];
				for (int i = 0; i < _object.Verts.length; i++)
					_object.Verts[i] = t3DObject.toFixed(_data.getFloat());
				break;
			case TRI_FACEL1:
				_object.numOfFaces = _data.getShort() & 0xFFFF;
				_object.Faces = new short[3 * _object.numOfFaces];
				tFace face = new tFace();
				for (int i = 0; i < _object.numOfFaces; i++)
				{
					// .3ds faces turn counter-clockwise seen from outside; the engine's fronts turn
					// clockwise, so the last two indices swap.
					face.verIndex[0] = _data.getShort();
					face.verIndex[2] = _data.getShort();
					face.verIndex[1] = _data.getShort();
					_data.getShort();	// edge visibility flags
					System.arraycopy(face.verIndex, 0, _object.Faces, 3 * i, 3);
				}
				chunk.bytesRead += 2 + 8 * _object.numOfFaces;
				readChunks(chunk);
				break;
			case TRI_MATERIAL:
				// Only the material name is used: the whole object takes that material. With several
				// TRI_MATERIAL chunks the last one wins.
				String matName = readString(chunk);
				for (int i = 0; i < _model.Materials.size(); i++)
				{
					if (matName.equals(_model.Materials.get(i).strName))
					{
						_object.materialID = i;
						_object.bHasTexture = _model.Materials.get(i).bHasTexture;
					}
				}
				break;
			case TRI_MAPPINGCOORS:
				_object.numTexVertex = _data.getShort() & 0xFFFF;
				_object.TexVerts = new float[2 * _object.numTexVertex];
				for (int i = 0; i < _object.TexVerts.length; i += 2)
				{
					_object.TexVerts[i] = _data.getFloat();
					// .3ds has v = 0 at the bottom of the image, but the bitmap is uploaded top row
					// first, so t = 0 is the top row in GL.
					_object.TexVerts[i + 1] = 1 - _data.getFloat();
				}
				break;
			case EDIT_MATERIAL:
				_material = new tMaterialInfo(_context);
				_material.SetTextureFile("");
				_model.Materials.add(_material);
				readChunks(chunk);
				break;
			case MAT_NAME:
				_material.strName = readString(chunk);
				break;
			case COLOR_24:
				_data.get(_material.color);
				break;
			case COLOR_F:
				for (int i = 0; i < 3; i++)
					_material.color[i] = (byte) (_data.getFloat() * 255);
				break;
			case MAT_MAPNAME:
				_material.SetTextureFile(readString(chunk));
				_material.bHasTexture = true;
				break;
			}
			_data.position(end);
			parent.bytesRead += chunk.length;
		}
	}

	/**
	 * Reads a zero-terminated string and counts it, terminator included, in chunk.bytesRead.
	 */
	private String readString(tChunk chunk)
	{
		StringBuilder s = new StringBuilder();
		byte b;
		while ((b = _data.get()) != 0)
			s.append((char) (b & 0xFF));
		chunk.bytesRead += s.length() + 1;
		return s.toString();
	}
}
