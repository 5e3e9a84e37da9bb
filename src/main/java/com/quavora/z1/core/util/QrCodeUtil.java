/*
 * Builds QR code bit matrices with ZXing, writes them as images to a stream or a file, and decodes
 * a QR code image stream back to its text. The createQrCode methods encode at error-correction
 * level M with no margin and crop the white padding through deleteWhite. The stream variant then
 * scales the cropped image back to the requested size. The createQrCodeEx methods encode at level
 * H and pin the symbol version through chooseVersion, which raises small versions to 5 or 14, so
 * short contents still give a denser symbol.
 */
package com.quavora.z1.core.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.encoder.Encoder;
import com.quavora.z1.core.util.qrcode.BufferedImageLuminanceSource;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import javax.imageio.ImageIO;

public class QrCodeUtil {
	
	/**
     * 创建二维码
     * @param outputStream 输出流
     * @param content 二维码内容
     * @param qrCodeSize 二维码图片大小
     * @param imageFormat 二维码图片格式
     * @throws WriterException
     * @throws IOException
     */
    public static void createQrCode(OutputStream outputStream, String content, int qrCodeSize, String imageFormat)
            throws WriterException, IOException {
        // Delegates with scaling on, so the written image matches qrCodeSize even after
        // deleteWhite has changed the matrix width.
        createQrCode(outputStream, content, qrCodeSize, imageFormat, true);
    }

    public static void createQrCode(OutputStream outputStream, String content, int qrCodeSize, String imageFormat, boolean isScale)
            throws WriterException, IOException {
        BitMatrix bitMatrix = createQrCode(content, qrCodeSize);
        BufferedImage bfImage = MatrixToImageWriter.toBufferedImage(bitMatrix);
        int width = bitMatrix.getWidth();

        // Scaling runs only when the cropped width differs from the requested size. For example, a
        // 280-wide matrix with qrCodeSize 300 gives a scale of 300/280 ≈ 1.071. With isScale false
        // the image is written at the cropped width.
        if(isScale && qrCodeSize != width){
            BufferedImage newBufferedImage = new BufferedImage(qrCodeSize, qrCodeSize, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = newBufferedImage.createGraphics();
            double scale = (float) qrCodeSize / width;
            g2d.scale(scale, scale); // 按比例缩放到指定大小
            g2d.drawImage(bfImage, 0, 0, null);
            // The graphics context is released before the image is encoded; the drawn pixels stay
            // in newBufferedImage.
            g2d.dispose();

            ImageIO.write(newBufferedImage, imageFormat, outputStream);
        }else{
            ImageIO.write(bfImage, imageFormat, outputStream);
        }
    }


    /**
     * 保存二维码图片
     * @param content 二维码内容
     * @param qrCodeSize 二维码图片大小
     * @param imageFormat 二维码图片格式
     * @param filePath 文件路径
     * @return
     * @throws IOException
     * @throws WriterException
     */
    public static BitMatrix createQrCode(String content, int qrCodeSize,String imageFormat, String filePath)
            throws  IOException, WriterException {

        // An empty file is created when the path is missing; createNewFile throws IOException if
        // the parent directory does not exist.
        File file=new File(filePath);
        if(!file.exists()){
            file.createNewFile();
        }

        BitMatrix bitMatrix = createQrCode(content, qrCodeSize);
        MatrixToImageWriter.writeToFile(bitMatrix, imageFormat, file);
        // Returns the same cropped matrix that was written, so callers can reuse it without
        // encoding again.
        return bitMatrix;
    }

    /**
     * 读取二维码的内容
     *
     * @param inputStream 二维码图片输入流
     * @return
     * @throws IOException
     */
    public static  String readQrCode(InputStream inputStream) throws IOException {
        Result result=null;
        BufferedImage image = ImageIO.read(inputStream);
        LuminanceSource source = new BufferedImageLuminanceSource(image);
        // HybridBinarizer turns luminance into black and white bits using local thresholds before
        // decoding.
        Binarizer binarizer = new HybridBinarizer(source);
        BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
        QRCodeReader reader=new QRCodeReader();
        try {
            // A decode failure, such as no QR code found, is printed and leaves result null, so
            // the caller gets null instead of an exception; only I/O errors propagate.
            result= reader.decode(binaryBitmap);
        } catch (ReaderException e) {
            e.printStackTrace();
        }
        if(result==null){
            return null;
        }

        return result.getText();
    }

    /**
     * 生成二维码图片
     * @param content 二维码内容
     * @param qrCodeSize 二维码图片大小
     * @return
     */
    public static BitMatrix createQrCode(String content, int qrCodeSize) throws UnsupportedEncodingException, WriterException {
         Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(4);
        // 指定字符编码为“utf-8”
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M); //设置QR二维码的纠错级别
        hints.put(EncodeHintType.MARGIN, 0); //二维码边框的像素宽度
        hints.put(EncodeHintType.MIN_SIZE, 35); //最小长宽值
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Width and height are both qrCodeSize, and ZXing pads the symbol with white to fill that
        // size; deleteWhite then crops this padding.
        BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hints);
        bitMatrix = deleteWhite(bitMatrix, qrCodeSize); //删除白边
        return bitMatrix;

    }

    /**
     * Crops the padding: getEnclosingRectangle gives left, top, width and height of the black
     * area, and a new square of side width+4 is filled so the symbol starts at offset 2. Only the
     * rectangle's width sizes the square. When the left padding is 2 or less, the matrix is
     * returned unchanged. Example: rec = [12, 12, 276, 276] gives a 280×280 matrix that copies
     * source coordinates 12..289 into 2..279.
     */
    private static BitMatrix deleteWhite(BitMatrix matrix, int qrCodeSize) {
        int[] rec = matrix.getEnclosingRectangle();
        int left = rec[0];
        int width = rec[2] + 4;
        if(left > 2){ //去除白边程度取决于左上角白边距离，当距离大于2才去除，否则不去除
            BitMatrix newresBitMatrix = new BitMatrix(width, width);
            // 清空新矩阵
            newresBitMatrix.clear();
            // The loops start at 2, so rows and columns 0 and 1 stay white; each target (i, j)
            // reads source (left+i-2, top+j-2).
            for (int i = 2; i < width; i++) {
                for (int j = 2; j < width; j++) {
                    if (matrix.get(i + left - 2, j + rec[1] -2)) {
                        newresBitMatrix.set(i, j);
                    }
                }
            }
            return newresBitMatrix;
        }
        return matrix;
    }



    /**
     * 创建二维码
     * @param outputStream 输出流
     * @param content 二维码内容
     * @param qrCodeSize 二维码图片大小
     * @param imageFormat 二维码图片格式
     * @throws Exception
     */
    public static void createQrCodeEx(OutputStream outputStream, String content, int qrCodeSize, String imageFormat)
            throws Exception {
        BitMatrix bitMatrix = createQrCodeEx(content, qrCodeSize);
        BufferedImage bfImage = MatrixToImageWriter.toBufferedImage(bitMatrix);
        // Written at the matrix's own size; unlike createQrCode, there is no rescaling step here.
        ImageIO.write(bfImage, imageFormat, outputStream);
    }
    /**
     * Encodes once at level H to learn the version ZXing would pick. It turns that version's data
     * capacity (total codewords minus H error-correction codewords) into bits and asks
     * chooseVersion for the floored version. That version is forced through the QR_VERSION hint on
     * the second encode. No cropping is done, so the matrix keeps ZXing's padding.
     */
    public static BitMatrix createQrCodeEx(String content, int qrCodeSize)
            throws Exception {

        Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        //纠错等级
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        //规避二维码版本自动缩小：按chooseVersion的版本下限指定版本（已加载的Encoder类不能再改写）
        Version version = Encoder.encode(content, ErrorCorrectionLevel.H, hints).getVersion();
        int numDataBytes = version.getTotalCodewords() - version.getECBlocksForLevel(ErrorCorrectionLevel.H).getTotalECCodewords();
        // The bit count equals the auto version's full capacity, so the smallest fit is at most
        // that version. For example, auto version 3 is forced to 5, version 9 to 14, and version
        // 20 stays 20.
        hints.put(EncodeHintType.QR_VERSION, chooseVersion(numDataBytes * 8, ErrorCorrectionLevel.H).getVersionNumber());
        //生成位矩阵并返回
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        return multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hints);

    }

    static Boolean isHooked=false;
    /**
     * 规避二维码版本自动缩小：通过javassist把Encoder.chooseVersion替换为本类的chooseVersion
     * @throws Exception
     */
    private  synchronized static  void qrcodeVersionChooseHack() throws  Exception{
        if(isHooked){
            return;
        }
        ClassPool pool = ClassPool.getDefault();
        CtClass ctClass = pool.get("com.google.zxing.qrcode.encoder.Encoder");
        CtMethod cm = ctClass.getDeclaredMethod("chooseVersion");
        // remove old chooseVersion method
        ctClass.removeMethod(cm);
        // add new chooseVersion method
        //调用我们的方法
        String method = "   private static com.google.zxing.qrcode.decoder.Version chooseVersion(int numInputBits, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel ecLevel) throws com.google.zxing.WriterException {\n" +
                "       return com.quavora.z1.core.util.QrCodeUtil.chooseVersion(numInputBits,ecLevel);   }";
         CtMethod make = CtMethod.make(method, ctClass);
        ctClass.addMethod(make);
        ctClass.toClass();
        isHooked=true;
    }

    /**
     * 给定版本下限，避免二维码缩小
     * @param numInputBits
     * @param ecLevel
     * @return
     * @throws WriterException
     */
    public  static  Version chooseVersion(int numInputBits, ErrorCorrectionLevel ecLevel) throws WriterException {
        // Scans versions 1 to 40 for the smallest one whose data codewords (total minus
        // error-correction codewords for ecLevel) hold the input rounded up to whole bytes; for
        // example, 1001 bits needs 126 bytes. A fit at versions 1-5 returns 5, a fit at 6-14
        // returns 14, and larger fits are returned unchanged. No fit up to 40 throws
        // WriterException.
        for (int versionNum = 1; versionNum <= 40; versionNum++) {
            Version version = Version.getVersionForNumber(versionNum);
            int numBytes = version.getTotalCodewords();
            Version.ECBlocks ecBlocks = version.getECBlocksForLevel(ecLevel);
            int numEcBytes = ecBlocks.getTotalECCodewords();
            int numDataBytes = numBytes - numEcBytes;
            int totalInputBytes = (numInputBits + 7) / 8;
            if (numDataBytes >= totalInputBytes) {
                //hack
                if (versionNum<=5){
                    return  Version.getVersionForNumber(5);
                }
                //hack

                if (versionNum<=14){ //版本下限为14
                    return  Version.getVersionForNumber(14);
                }
                return version;
            }
        }
        throw new WriterException("Data too big");
    }

}
