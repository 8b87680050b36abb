package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import androidx.cardview.widget.CardView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MultiFormatHelper implements ValueProvider, ResultContinuation, Listener, ComponentCreator, Provider, BarcodeWriter, TimeSource, ByteRangeCopier, SymbolEncoder, ValueComparator {
    public static volatile MultiFormatHelper instance;

    public MultiFormatHelper(){
        kind = 7;
        new RectF();
    }

    // Packs up to four 6-bit values into up to three bytes
    public static String packChars(StringBuilder buffer) {
        int tempBuffer;
        int bufferSize = buffer.length();
        if (bufferSize == 0) {
            Diagnostics.reportError("StringBuilder must not be empty");
            return null;
        }
        tempBuffer = buffer.charAt(0) << 18;
        if (bufferSize >= 2)
            tempBuffer += buffer.charAt(1) << 12;
        else
            tempBuffer += 0 << 12; //Aggiunge zeri
        if (bufferSize >= 3)
            tempBuffer += buffer.charAt(2) << 6;
        else
            tempBuffer += 0 << 6; //Aggiunge zeri
        if (bufferSize >= 4)
            tempBuffer += buffer.charAt(3);
        else
            tempBuffer += 0; //Aggiunge zeri

        // Output byte 1 and possibly 2 and 3
        char highBit = (char) ((tempBuffer >> 16) & 0xff);
        char midBit = (char) ((tempBuffer >> 8) & 0xff);
        char lowBit = (char) (tempBuffer & 0xff);
        StringBuilder sextetBuffer = new StringBuilder(3);
        sextetBuffer.append(highBit);
        if (bufferSize >= 2)
            sextetBuffer.append(midBit);
        if (bufferSize >= 3)
            sextetBuffer.append(lowBit);

        return sextetBuffer.toString();
    }

    public static Path createLinePath(float x1, float y1, float x2, float y2) {
        var linePath = new Path();
        linePath.moveTo(x1, y1);
        linePath.lineTo(x2, y2);
        return linePath;
    }

    @Override
    public void initCardBackground(ObserverSet delegate, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        RoundRectShadowDrawable cardViewBackground = new RoundRectShadowDrawable(context.getResources(), backgroundColor, radius, elevation, maxElevation);
        CardView cardView = (CardView) delegate.cardView;
        cardViewBackground.preventCornerOverlap = cardView.getPreventCornerOverlap();
        cardViewBackground.invalidateSelf();
        delegate.background = cardViewBackground;
        cardView.setBackgroundDrawable(cardViewBackground);
        updateCardPadding(delegate);
    }

    @Override
    public BitGrid encodeBarcode(String contents, SymbolFormat format) throws EncodeException {
        BarcodeWriter encoder;
        switch (format) {
            case AZTEC:
                encoder = new MatrixSymbolWriter(6);
                break;
            case CODABAR:
                encoder = new CodabarSymbolWriter();
                break;
            case ITF:
                encoder = new LinearCodeWriter(0);
                break;
            case CODE_39:
                encoder = new LinearCodeWriter(2);
                break;
            case CODE_93:
                encoder = new LinearCodeWriter(3);
                break;
            case CODE_128:
                encoder = new LinearCodeWriter(1);
                break;
            case DATA_MATRIX:
                encoder = new MatrixSymbolWriter(8);
                break;
            case EAN_8:
                encoder = new EanWriter(1);
                break;
            case EAN_13:
                encoder = new EanWriter(0);
                break;
            case PDF_417:
                encoder = new PdfSymbolWriter(12);
                break;
            case QR_CODE:
                encoder = new QrSymbolWriter(13);
                break;
            case UPC_A:
                encoder = new UpcWriter(13);
                break;
            case UPC_E:
                encoder = new EanWriter(2);
                break;
            default:
                ErrorReports.reportUnsupported(format, "No encoder available for format ");
                return null;
        }
        return encoder.encodeBarcode(contents, format);
    }

    @Override
    public float getShadowSize(ObserverSet delegate){
        return ((RoundRectShadowDrawable) delegate.background).shadowSize;
    }

    @Override
    public void setShadowSize(ObserverSet delegate, float size){
        ((RoundRectShadowDrawable) delegate.background).setShadowSizes(size, ((RoundRectShadowDrawable) delegate.background).maxShadowSize);
    }

    @Override
    public float getMaxElevation(ObserverSet delegate){
        return ((RoundRectShadowDrawable) delegate.background).maxShadowSize;
    }

    @Override
    public void setMaxElevation(ObserverSet delegate, float elevation){
        ((RoundRectShadowDrawable) delegate.background).setShadowSizes(((RoundRectShadowDrawable) delegate.background).shadowSize, elevation);
        updateCardPadding(delegate);
    }

    @Override
    public void setBackgroundColor(ObserverSet delegate, ColorStateList color){
        RoundRectShadowDrawable background = (RoundRectShadowDrawable) delegate.background;
        if (color == null) {
            color = ColorStateList.valueOf(0);
        }
        background.backgroundColor = color;
        background.paint.setColor(color.getColorForState(background.getState(), background.backgroundColor.getDefaultColor()));
        background.invalidateSelf();
    }

    @Override
    public ColorStateList getBackgroundColor(ObserverSet cs) {
        return ((RoundRectShadowDrawable) cs.background).backgroundColor;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public Object get() {
        switch (kind) {
            case 9:
                return new ExecutorHolder(Executors.newSingleThreadExecutor(), 0);
            default: {
                MultiFormatHelper clock = new MultiFormatHelper(16);
                HashMap<Priority, ScheduleEntry> hashMap = new HashMap<>();
                Set set = Collections.emptySet();
                SchedulingConfig config = null;
                if (set == null) {
                    ErrorReports.reportNull("Null flags");
                } else {
                    hashMap.put(Priority.DEFAULT, new ScheduleEntry(30000L, 86400000L, set));
                    if (set == null) {
                        ErrorReports.reportNull("Null flags");
                    } else {
                        hashMap.put(Priority.HIGHEST, new ScheduleEntry(1000L, 86400000L, set));
                        if (set == null) {
                            ErrorReports.reportNull("Null flags");
                        } else {
                            Set set2 = Collections.unmodifiableSet(
                                    new HashSet<>(
                                            Arrays.asList(
                                                ScheduleFlag.DEVICE_IDLE
                                            )
                                    )
                            );
                            if (set2 == null) {
                                ErrorReports.reportNull("Null flags");
                            } else {
                                hashMap.put(Priority.VERY_LOW, new ScheduleEntry(86400000L, 86400000L, set2));
                                if (hashMap.keySet().size() < Priority.values().length) {
                                    Diagnostics.reportError("Not all priorities have been configured");
                                } else {
                                    new HashMap<>();
                                    config = new SchedulingConfig(clock, hashMap);
                                }
                            }
                        }
                    }
                }

                return config;
            }
        }
    }

    @Override
    public Triple compareValues(Context context, String str, ValueSource source) {
        Triple triple = new Triple();

        triple.first = source.getFirstValue(context, str);
        triple.second = source.getSecondValue(context, str, true);

        // Both zero gives 0; otherwise -1 only when the second value is smaller
        triple.third = (triple.first == 0 && triple.second == 0) ? 0 : triple.second < triple.first ? -1 : 1;

        return triple;
    }

    @Override
    public void updateCornerOverlap(ObserverSet delegate) {
        RoundRectShadowDrawable cardViewBackground = (RoundRectShadowDrawable) delegate.background;
        CardView cardView = (CardView) delegate.cardView;
        cardViewBackground.preventCornerOverlap = cardView.getPreventCornerOverlap();
        cardViewBackground.invalidateSelf();
        updateCardPadding(delegate);
    }

    public final int kind;

    public MultiFormatHelper(int kind) {
        this.kind = kind;
    }

    public void setFragmentVisible(Fragment fragment, boolean z) {
        fragment.setUserVisibleHint(z);
    }

    @Override
    public void onChanged(EncodingState params) {
        StringBuilder dataCodewords;
        String msg;

        switch (kind) {
            case 6: {
                // Length-prefixed bytes, each one scrambled by its position
                StringBuilder buffer = new StringBuilder();
                buffer.append('\u0000'); //Initial placeholder
                while(params.hasMoreCharacters()) {
                    buffer.append(params.getCurrentChar());
                    params.position++;
                    if (EncodingSupport.lookAhead(params.message, params.position, 5) != 5) {
                        params.newEncoding = 0;
                        break;
                    }
                }

                dataCodewords = params.codewords;
                int c40count = buffer.length() - 1;
                int codewordsRemaining =
                        dataCodewords.length() +
                                c40count +
                                1;

                params.updateSymbolInfo(codewordsRemaining);
                int remainingCharacters =
                        params.symbolInfo.dataCapacity -
                                codewordsRemaining;
                if (params.hasMoreCharacters() || remainingCharacters > 0) {
                    if (c40count <= 249) {
                        buffer.setCharAt(
                                0,
                                (char) c40count);
                    } else if (c40count <= 1555) {
                        buffer.setCharAt(
                                0,
                                (char) (249 +
                                        (c40count / 250)));
                        buffer.insert(1,
                                (char) (c40count % 250));
                    } else {
                        msg =
                                "Message length not in valid ranges: "+c40count;
                        Diagnostics.reportError(msg);
                        break;
                    }
                }
                final int c40len = buffer.length();
                for (int i = 0; i < c40len; i++) {
                    char ch = buffer.charAt(i);
                    int s = 1 + (ch + ((149 * (dataCodewords.length() + 1)) % 255));
                    if (s >= 256) {
                        s -= 256;
                    }
                    params.writeCodeword((char) s);
                }
                break;
            }
            default: {
                // Characters 32..94 packed as 6-bit values, four at a time
                dataCodewords = params.codewords;
                String msgm = params.message;
                StringBuilder sextets = new StringBuilder();
                while (params.hasMoreCharacters()) {
                    int asciiChar = params.getCurrentChar();
                    if (asciiChar >= 32 && asciiChar <= 63) {
                        sextets.append((char)
                                asciiChar);
                    } else if (asciiChar >= '@' && asciiChar <= '^') {
                        asciiChar -= 64;
                        sextets.append((char)
                                asciiChar);
                    } else {
                        EncodingSupport.reportIllegalCharacter((char) asciiChar);
                        throw null;
                    }
                    params.position++;
                    if (sextets.length() < 4) { continue; }
                    dataCodewords.append(
                            (packChars(sextets))
                    );
                    sextets.delete(0, 4);
                    if (EncodingSupport.lookAhead(
                            msgm,
                            params.position,
                            4) != 4
                    ) {
                        params.newEncoding = 0;
                        break;
                    }
                }
                // Unlatch
                sextets.append((char) 31);
                try {
                    final int count = sextets.length();
                    if (count == 0) {
                        // Already finished
                        return;
                    }
                    if (count == 1) {
                        params.updateSymbolInfo(dataCodewords.length());
                        int remaining = params.symbolInfo.dataCapacity - dataCodewords.length();  // Capacity left
                        int restChars = msgm.length() - params.skipAtEnd - params.position;  // Chars left to be encoded
                        if (restChars > remaining) {
                            // We need another symbol
                            params.updateSymbolInfo(dataCodewords.length() + 1);
                            remaining = params.symbolInfo.dataCapacity - dataCodewords.length();
                        }
                        if (restChars <= remaining && remaining <= 2) {
                            return;
                        }
                    }
                    if (count <= 4) {
                        int pad = count - 1;
                        String s1 = packChars(sextets);
                        boolean notFinished = !params.hasMoreCharacters() && pad <= 2;
                        if (pad <= 2) {
                            params.updateSymbolInfo(dataCodewords.length() + pad);
                            if ((params.symbolInfo.dataCapacity) - dataCodewords.length() >= 3) {
                                params.updateSymbolInfo(dataCodewords.length() + s1.length());
                                notFinished = false;
                            }
                        }
                        if (notFinished) {
                            params.symbolInfo = null;
                            params.position -= pad;
                        } else
                            dataCodewords.append(s1);
                    } else
                        throw new IllegalStateException("Count must not exceed 4");
                } finally {
                    params.newEncoding = 0;
                }
                break;
            }
        }
    }

    @Override
    public Object provide(ChildrenSelection container){
        Executor executor = (Executor)
                container.resolve(
            new TypeKey(
                    ExecutorQualifier.class,
                    Executor.class)
        );
        return new ExecutorAdapter(
                executor
        );
    }

    @Override
    public void initStaticDefaults() {
        RoundRectShadowDrawable.sharedHelper = new Lock2(false);
    }

    public void updateCardPadding(ObserverSet delegate){
        CardView cv = (CardView) delegate.cardView;
        Rect shadowPadding = new Rect();
        ((RoundRectShadowDrawable) delegate.background).getPadding(shadowPadding);
        int minWidth = (int) Math.ceil(getMinWidth(delegate));
        int minHeight = (int) Math.ceil(getMinHeight(delegate));
        if (minWidth > cv.d) CardView.b(cv, minWidth);
        if (minHeight > cv.e) CardView.c(cv, minHeight);
        delegate.setShadowPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right,
                shadowPadding.bottom);
    }

    @Override
    public float getRadius(ObserverSet delegate){
        return ((RoundRectShadowDrawable) delegate.background).cornerRadius;
    }

    @Override
    public void setRadius(ObserverSet delegate, float radius){
        RoundRectShadowDrawable background = (RoundRectShadowDrawable) delegate.background;
        if (radius < 0.0F) {
            Diagnostics.reportInvalidValue("Invalid radius ", radius,
                    ". Must be >= 0");
        } else {
            radius = (int)(radius + 0.5F);
            if (background.cornerRadius != radius) {
                background.cornerRadius = radius;
                background.dirty = true;
                background.invalidateSelf();
            }
            updateCardPadding(delegate);
        }
    }

    @Override
    public byte[] copyRange(byte[] bArr, int i, int i2){
        return Arrays.copyOfRange(bArr, i, i2 + i);
    }

    @Override
    public float getMinWidth(ObserverSet delegate) {
        var background = (RoundRectShadowDrawable) delegate.background;
        return 2 * Math.max(background.maxShadowSize, background.cornerRadius + background.insetShadow + background.maxShadowSize / 2.0F) + (background.insetShadow + background.maxShadowSize) * 2;
    }

    @Override
    public float getMinHeight(ObserverSet delegate) {
        var background = (RoundRectShadowDrawable) delegate.background;
        return 2 * Math.max(background.maxShadowSize, background.cornerRadius + background.insetShadow + background.maxShadowSize * 1.5F / 2.0F) + (background.insetShadow + background.maxShadowSize * 1.5F) * 2;
    }

    @Override
    public void clearState(ObserverSet delegate) {

    }

    @Override
    public Object unwrapRpcResult(TaskResult task) throws IOException {
        if(task.isSuccessful())
            return (Bundle) task.getResult();
        if(Log.isLoggable("Rpc", 3))
            Log.d(
                    "Rpc",
                    "Error making request: " + task.getException()
            );
        throw new IOException(
                "SERVICE_NOT_AVAILABLE",
                task.getException()
        );
    }

    public static final MultiFormatHelper typeThree = new MultiFormatHelper(3);
    public static final MultiFormatHelper typeFour = new MultiFormatHelper(4);
    public static final MultiFormatHelper typeOne = new MultiFormatHelper(1);
    public static final MultiFormatHelper typeTwo = new MultiFormatHelper(2);
}
