// Stand-in for the app's backend server (stubs/server): the image roots /img/, /catimg/, /upimg/ (placeholder PNGs
// drawn in code, uploaded files kept in memory) and the downloadable files under /h5/files/.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSONObject;

public class Files extends Api {

	public Files(StubServer server) {
		super(server);
	}

	@Override
	public void register(Router r) {
		r.otherwise("img", (q, m) -> image(q.sub));
		r.otherwise("catimg", (q, m) -> image("cat/" + q.sub));
		r.otherwise("upimg", (q, m) -> {
			Object[] up = st.uploads.get(q.sub);
			return up != null ? new Resp((String) up[0], (byte[]) up[1]) : image("up/" + q.sub);
		});
		r.match("h5", "files/(.+)", (q, m) -> {
			byte[] data = file(st, m.group(1));
			return data == null ? Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>文件不存在</title></head>"
					+ "<body><h1>文件不存在</h1></body></html>") : new Resp(Resp.typeOf(m.group(1)), data);
		});
	}

	private static Resp image(String path) {
		return new Resp("image/png", png(path, 96, 96));
	}

	/** The names of the files served under /h5/files/. */
	static List<String> fileNames(State st) {
		List<String> names = new ArrayList<String>();
		for (Object o : st.seedList("files")) {
			names.add(((JSONObject) o).getString("name"));
		}
		names.add("guide.pdf");
		names.add("app-release.apk");
		names.add("poster.png");
		return names;
	}

	/** A file's content: the seed's text files, or a PDF, APK (zip) or PNG made from the seed's text. */
	static byte[] file(State st, String name) throws IOException {
		for (Object o : st.seedList("files")) {
			JSONObject f = (JSONObject) o;
			if (name.equals(f.getString("name"))) {
				return f.getString("text").getBytes(StandardCharsets.UTF_8);
			}
		}
		if ("guide.pdf".equals(name)) {
			return pdf(st.seed.getString("pdfText") == null ? "Guide" : st.seed.getString("pdfText"));
		}
		if ("app-release.apk".equals(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\r\nCreated-By: stub server\r\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("assets/version.json"));
			zip.write(st.seedObj("version").toJSONString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		}
		if ("poster.png".equals(name)) {
			return png(name, 320, 180);
		}
		return null;
	}

	/** A one-page PDF showing the (ASCII) text lines. */
	static byte[] pdf(String text) {
		StringBuilder content = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL\n");
		for (String line : text.split("\n")) {
			String ascii = line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
			content.append("(").append(ascii).append(") Tj T*\n");
		}
		content.append("ET");
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			pdf.append(String.format("%010d 00000 n \n", off));
		}
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A placeholder PNG whose colours come from the path: a filled square with a lighter frame. */
	static byte[] png(String key, int w, int h) {
		int hash = key.hashCode();
		int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + ((hash >> 16) & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		int i = 0;
		for (int y = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
				raw[i++] = (byte) (frame ? 240 : r);
				raw[i++] = (byte) (frame ? 240 : g);
				raw[i++] = (byte) (frame ? 240 : b);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(out);
			o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w);
			ih.writeInt(h);
			ih.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(o, "IHDR", ihdr.toByteArray());
			chunk(o, "IDAT", z.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
