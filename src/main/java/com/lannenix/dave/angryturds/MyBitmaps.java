/*
 * Builds textured button bitmaps from a text string and from sprite data held on Global, and
 * offers pixel helpers for font and button textures. CreateButtonBitmap measures the text using
 * glyph column pairs from mFont1Xs and rounds the bitmap width up to a power of two. It then
 * assembles a background from three slices of a 64x64 button image and blends each glyph on top,
 * all through CopyPixels into one int ARGB array. GetFontBitmapUsedXs and GetFontBitmapXs build
 * lists of left/right column pairs in the same layout the glyph lookup reads. ApplyButtonAlpha
 * fades and recolours a button texture in place, and the remaining helpers save a bitmap or turn
 * pixel bounds into texture coordinates.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MyBitmaps {
    //
    Global mGlobal;

    //
    public MyBitmaps(Global g) {
        mGlobal = g;
    }

    //
    // ----------------
    // CreateButtonBitmap
    // ----------------
    //
    public ButtonBitmap CreateButtonBitmap(String text, int colour)
    {
        //
        int border = 32;
        // used_width starts at 64, the two 32-pixel end caps; each glyph adds its column span and
        // each space adds 32, so the text begins 32 pixels in and ends 32 pixels before the right
        // edge.
        int used_width = 64;
        // width doubles from 1 until it reaches used_width, e.g. 64 plus glyph spans of 100 gives
        // used_width 164 and width 256; columns beyond used_width keep the array's zero fill,
        // which is fully transparent ARGB.
        int width = 1;
        int height = 64;

        int space_width = 32;

        // Remove ends of whitespace from the string
        String revised = mGlobal.RemoveEndsSpaces(text, false);

        // Calc the width of the bitmap
        for (int i = 0; i < revised.length(); i++)
        {
            char chr = revised.charAt(i);

            // GetFlickChr returns 32 for a space and a glyph slot otherwise; slot n owns entries
            // 2n and 2n+1 of mFont1Xs, the first and last source column of that glyph.
            int index = GetFlickChr(chr);

            if (index == ' ')
            {
                used_width += space_width;
                continue;
            }

            int lx = mGlobal.mFont1Xs.get(index * 2);
            int hx = mGlobal.mFont1Xs.get(index * 2 + 1);

            // A glyph spanning source columns 10 to 24 adds 15.
            used_width += hx - lx + 1;
        }

        // Calc the real width - is power of 2
        while (width < used_width)
            width <<= 1;


        // Create the button bitmap

        Bitmap button_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create the button base

        int mx = 0;

        // The left cap takes source columns 0..31 of the 64-wide button image, the right cap takes
        // columns 32..63 placed so it ends at used_width, and each column between is a copy of
        // source column 32, so the button stretches without distorting its ends.
        int[] pixels = new int[width * height];

        // Create the left-edge of the button

        CopyPixels(mGlobal.mButton1Array.get(colour), 64, 64, 0, 0, 32, 64,
                   pixels, width, height, 0, 0, false);

        // Create the right-edge of the button

        CopyPixels(mGlobal.mButton1Array.get(colour), 64, 64, 64 - 32, 0, 32, 64,
                   pixels, width, height, used_width - 32, 0, false);

        // Create the middle of the button

        for (mx = border; mx < used_width - border; mx++)
            CopyPixels(mGlobal.mButton1Array.get(colour), 64, 64, 32, 0, 1, 64,
                       pixels, width, height, mx, 0, false);

        // Draw each character
        mx = border;
        // This pass must reproduce the measuring loop's spacing exactly, so the last glyph ends at
        // used_width - 32, where the right cap begins.
        for (int i = 0; i < revised.length(); i++)
        {
            char chr = revised.charAt(i);

            int index = GetFlickChr(chr);

            // 32 is the code GetFlickChr returns for a space, so this is the same test as the ' '
            // comparison in the measuring loop.
            if (index == 32)
            {
                mx += space_width;
                continue;
            }

            int lx = mGlobal.mFont1Xs.get(index * 2);
            int hx = mGlobal.mFont1Xs.get(index * 2 + 1);
            int wid = hx - lx + 1;

            // Glyphs come from a 700x32 font strip; rows 2..30 (29 rows) are drawn at y 19 of the
            // 64-high button, with blending so the background shows around the strokes.
            CopyPixels(mGlobal.mFont1Array,  700, 32, lx, 2, wid, 29,
                       pixels, width, height, mx, 19, true);

            mx += wid;
        }

        // Set the pixels

        button_bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // 'Return' the bitmap info
        return new ButtonBitmap(button_bitmap, used_width, width, height);
    }


    //
    // ----------------
    // GetFlickChr
    // ----------------
    //
    public int GetFlickChr(char chr) {
        // Note this is for ASCII only
        int c = chr & 127;

        // SP maps to 32
        if (c == 32) {
            c = 32;
        }
        // ! maps to 28
        else if (c == 33) {
            // Punctuation takes the slots after the alphabet: 26 for '-', 27 for an apostrophe or
            // backtick, 28 for '!' and 29 for '.'.
            c = 28;
        }
        // ' ` maps to 27
        else if (c == 39 || c == 96) {
            c = 27;
        }
        // - maps to 26
        else if (c == 45) {
            c = 26;
        }
        // . maps to 29
        else if (c == 46) {
            c = 29;
        }
        // All others
        else {
            // Uppercase letters map to 0..25, e.g. 'C' (67) gives 2; every other character also
            // goes through this formula.
            c = (c - 65) % 26;
        }

        return(c);
    }


    //
    // ----------------
    // CopyPixels
    // ----------------
    //
    public void CopyPixels(byte[] srce, int swid, int shgt, int sx, int sy, int sw, int sh,
                           int[] dest, int dwid, int dhgt, int dx, int dy, boolean blend) {
        // Copy the texture into the bitmap
        int r, g, b, a;
        int ss, dd;

        // The source has 4 bytes per pixel (R, G, B, A) and a row stride of swid, so ss starts at
        // byte ((y+sy)*swid+sx)*4; dest holds one ARGB int per pixel with stride dwid. No bounds
        // are checked, so both rectangles must lie inside their arrays.
        for (int y = 0; y < sh; y++) {
            ss = ((y + sy) * swid + sx) * 4;
            dd = (y + dy) * dwid + dx;

            for (int x = 0; x < sw; x++) {
                // Read the data
                r = srce[ss++] & 0xff;
                g = srce[ss++] & 0xff;
                b = srce[ss++] & 0xff;
                // Alpha is kept as a signed byte; shifting it left by 24 still gives the intended
                // top eight bits, e.g. byte 0xFF is -1 and -1 << 24 is 0xFF000000.
                a = srce[ss++];

                if (blend) {
                    // Combined RGB bits give the coverage
                    int avg = r | g | b;

                    // Read the destination
                    int dest_data = dest[dd];
                    int dr = (dest_data >> 16) & 255;
                    int dg = (dest_data >> 8) & 255;
                    int db = dest_data & 255;

                    // Coverage is the bitwise OR of the three channels, not their mean: r 0x40, g
                    // 0x80, b 0 gives 0xC0, alpha about 0.75, so the result is 75% glyph colour
                    // over 25% background; a black source pixel leaves the destination colour
                    // unchanged.
                    float alpha = (float)avg / 255;

                    r = (int)(r * alpha + dr * (1.0 - alpha));
                    g = (int)(g * alpha + dg * (1.0 - alpha));
                    b = (int)(b * alpha + db * (1.0 - alpha));

                    // Blending keeps the destination's alpha, so drawing a glyph never changes the
                    // button's transparency.
                    a = (dest_data >> 24) & 255;
                }

                dest[dd++] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
    }


    //
    // ----------------
    // GetFontBitmapUsedXs
    // ----------------
    //
    public void GetFontBitmapUsedXs(Bitmap bitmap, int border, ArrayList<Integer> xs) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The raw pixels are copied into a heap buffer at four bytes per pixel; a column counts as
        // empty only when all four bytes of every pixel in it are zero.
        int imagesize = bitmap.getByteCount();

        // is_end is true while scanning a gap between glyphs; starting it as true lets the first
        // non-empty column open a pair.
        boolean is_end = true;

        // xs is cleared first, so it ends up holding only this bitmap's pairs.
        xs.clear();

        ByteBuffer buffer = ByteBuffer.allocate(imagesize);
        bitmap.copyPixelsToBuffer(buffer);

        byte[] pixels = buffer.array();

        // Get the xs

        for (int x = 0; x < width; x++) {
            boolean is_end_test = true;

            for (int y = 0; y < height; y++) {
                int p = (y * width + x) * 4;

                if (pixels[p] == 0 && pixels[p + 1] == 0 && pixels[p + 2] == 0 && pixels[p + 3] == 0)
                    continue;

                if (is_end) {
                    // Each stored pair is padded by border on both sides, e.g. border 1 on a glyph
                    // occupying columns 10..20 stores 9, and then 21 when empty column 21 is
                    // reached.
                    xs.add(x - border);
                    is_end = false;
                }

                is_end_test = false;
                // One non-empty pixel is enough to mark the column as used, so the row scan stops.
                break;
            }

            if (is_end_test && !is_end) {
                xs.add(x - 1 + border);
                is_end = true;
            }
        }
    }


    //
    // ----------------
    // GetFontBitmapXs
    // ----------------
    //
    public void GetFontBitmapXs(Bitmap bitmap, int y, ArrayList<Integer> xs) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int imagesize = bitmap.getByteCount();

        boolean is_yellow = false;

        boolean is_yellow_test = false;

        xs.clear();

        ByteBuffer buffer = ByteBuffer.allocate(imagesize);
        bitmap.copyPixelsToBuffer(buffer);

        byte[] pixels = buffer.array();

        // Get the xs

        for (int x = 0; x < width; x++) {
            // Only row y is sampled; a pixel counts as a marker when its first two bytes are 255
            // and its third is 0, with the fourth byte ignored.
            int p = (y * width + x) * 4;

            is_yellow_test = false;
            if (pixels[p] == (byte)255 && pixels[p + 1] == (byte)255 && pixels[p + 2] == 0)
                is_yellow_test = true;

            if (!is_yellow && is_yellow_test) {
                // Each run of marker pixels yields its first and last column, e.g. markers at x
                // 3..7 add 3, then add 7 when x 8 is not a marker.
                xs.add(x);
                is_yellow = true;
            }
            else if (is_yellow && !is_yellow_test) {
                xs.add(x - 1);
                is_yellow = false;
            }
        }

        // An odd count means a run reached the right edge without closing, so width - 1 closes it
        // and the list stays in pairs.
        if ((xs.size() & 1) == 1)
            xs.add(width - 1);
    }


    // ----------------
    // ApplyButtonAlpha
    // ----------------
    //
    public void ApplyButtonAlpha(Bitmap bitmap, int width, int height, int colour) {
        // Pixels are copied out, edited in the byte array and written back; width and height drive
        // the indexing, so they must match the bitmap's own size.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        byte[] pixels = buffer.array();
        int imagesize = pixels.length;

        // Fade the button edges radially

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                float fx = (float)x;
                float fy = (float)y;

                // fx and fy become offsets from the centre in units of the bitmap size, and the
                // left and top halves are pushed one pixel-width further out (fy also uses
                // 1/width).
                fx = fx / (float)width;
                fy = fy / (float)height;

                fx -= 0.5f;
                fy -= 0.5f;

                float d_bit = 1f / (float)width;

                if (fx < 0)
                    fx -= d_bit;
                if (fy < 0)
                    fy -= d_bit;

                fx = Math.abs(fx);
                fy = Math.abs(fy);

                // d is the distance from the centre: below 0.375 the pixel is fully opaque, from
                // 0.425 outward fully clear, and linear in between; d 0.4 gives v 0.5 and an alpha
                // byte of 127.
                float d = (float)Math.sqrt(fx * fx + fy * fy);

                float a = 0.375f;
                float b = a + 0.05f;

                float alpha;

                if (d < a) {
                    alpha = 1;
                } else if (d >= b) {
                    alpha = 0;
                } else {
                    float v = (d - a) / (b - a);

                    alpha = 1 - v;
                }

                // Alpha is written before the colour checks, so every pixel gets the fade,
                // including those for colour 2.
                pixels[p + 3] = (byte)(255 * alpha);

                // Recolour reddish pixels unless colour is 2

                if (colour == 2)
                    continue;

                int r = (pixels[p] & 0xff);
                int g = (pixels[p + 1] & 0xff);

                // Only pixels whose red exceeds green by at least 16 are recoloured, e.g. r 200
                // with g 190 is skipped.
                if (r - g < 16)
                    continue;

                // Each case rebuilds channels from red: case 0 copies red to all three and
                // quarters them, 1 puts red into blue and green into red, 6 copies red into green,
                // 7 sets green to half of red, and 8 copies red to both others; in case 5 blue
                // takes green after green has already become red.
                switch (colour) {
                    case 0:
                        pixels[p + 1] = pixels[p];
                        pixels[p + 2] = pixels[p];
                        pixels[p] = (byte)((pixels[p] & 0xff) / 4);
                        pixels[p + 1] = (byte)((pixels[p + 1] & 0xff) / 4);
                        pixels[p + 2] = (byte)((pixels[p + 2] & 0xff) / 4);
                        break;

                    case 1:
                        pixels[p + 2] = pixels[p];
                        pixels[p] = pixels[p + 1];
                        break;

                    case 3:
                        pixels[p + 2] = pixels[p];
                        break;

                    case 4:
                        pixels[p + 1] = pixels[p];
                        pixels[p] = pixels[p + 2];
                        break;

                    case 5:
                        pixels[p + 1] = pixels[p];
                        pixels[p] = pixels[p + 2];
                        pixels[p + 2] = pixels[p + 1];
                        break;

                    case 6:
                        pixels[p + 1] = pixels[p];
                        break;

                    case 7:
                        pixels[p + 1] = (byte)((pixels[p] & 0xff) / 2);
                        break;

                    case 8:
                        pixels[p + 1] = pixels[p];
                        pixels[p + 2] = pixels[p];
                        break;
                }
            }
        }

        ((Buffer) buffer).position(0);
        // copyPixelsToBuffer leaves the position at the end, so it is rewound before and after the
        // put, and copyPixelsFromBuffer then reads from position 0; pixels is this buffer's own
        // backing array, so the put copies the edited bytes onto themselves.
        buffer.put(pixels, 0, imagesize);
        ((Buffer) buffer).position(0);

        bitmap.copyPixelsFromBuffer(buffer);
    }


    // ----------------
    // SaveBitmap
    // ----------------
    //
    public boolean SaveBitmap(Bitmap bmp, File path, String name, boolean with_alpha) {
        File file1;

        // PNG keeps the alpha channel; JPEG has none.
        if (with_alpha)
            file1 = new File(path, name + ".png");
        else
            file1 = new File(path, name + ".jpeg");

        try {
            // The file is opened without append, so an existing file of that name is replaced;
            // quality 100 is the top of compress's 0..100 range and has no effect on lossless PNG.
            FileOutputStream out = new FileOutputStream(file1, false);

            if (with_alpha)
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            else
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.close();
        } catch (Exception e) {
            // The caller learns that nothing was saved.
            return false;
        }
        return true;
    }


    //
    // ----------------
    // PixelsToTCoords
    // ----------------
    //
    public void PixelsToTCoords(int lx, int ly, int hx, int hy, int width, int height,
                                 float[] tcoords)
    {
        // Each pixel bound is divided by the texture size to give 0..1 coordinates in the order
        // lx, ly, hx, hy, e.g. lx 64 on width 256 gives 0.25; tcoords must hold at least four
        // floats.
        tcoords[0] = (float)lx / (float)width;
        tcoords[1] = (float)ly / (float)height;

        tcoords[2] = (float)hx / (float)width;
        tcoords[3] = (float)hy / (float)height;
    }
}
