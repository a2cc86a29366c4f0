/*
 * Corrects and decodes a symbol read from a BitMatrix. decode extracts the codewords and corrects
 * the first 20 as one block. It reads a code from that block and, for codes 2 to 5, corrects the
 * second block as two interleaved halves. It then hands the first 10 codewords plus the second
 * block's data codewords to CodewordDecoder.
 */
package decoder2;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

/**
 * Reads the codewords from a bit matrix, runs Reed-Solomon error correction on them and
 * decodes the resulting data codewords.
 */
public final class Decoder2 {

    /**
     * Shared by every correctBlock call; it works over the library's MaxiCode field of 64
     * elements.
     */
    private final ReedSolomonDecoder rsDecoder;

    public Decoder2() {
        rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    /**
     * blm 0 corrects every codeword of the block, 1 only the even and 2 only the odd positions.
     */
    private void correctBlock(byte[] temp3, int offset, int len, int tmpLen, int blm) throws ChecksumException {
        // The block holds len data codewords followed by tmpLen error-correction codewords. For
        // example, len 84 and tmpLen 40 give 124 codewords, so each interleaved half gets 62
        // entries and 20 error-correction codewords.
        int tmpSize = len + tmpLen;
        int[] tmp = new int [tmpSize / (blm == 0 ? 1 : 2)];
        
        for(int i = 0; i < tmpSize; i++) {
            // With blm 1, i % 2 == 0 keeps positions 0, 2, 4 and so on. With blm 2 it keeps 1, 3,
            // 5 and so on. Entry i is stored at index i/2.
            if(blm == 0 || i % 2 == blm - 1)
                tmp[i/(blm == 0 ? 1 : 2)] = ((int)temp3[i + offset]) & 0xFF;
        }
        
        try {
            rsDecoder.decode(tmp, tmpLen / (blm == 0 ? 1 : 2));
        } catch (ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance(); //error occurred during decoding
        }
        
        // Only the len data codewords are written back; the corrected error-correction codewords
        // stay in tmp.
        for(int i = 0; i < len; i++) {
        	if(blm == 0 || i % 2 == blm - 1)
        		temp3[i + offset] = (byte)tmp[i/(blm == 0 ? 1 : 2)];
        }
    }
    
    public DecoderResult decode(BitMatrix temp2, Map<DecodeHintType,?> hints) throws FormatException, ChecksumException {
        byte[] temp3 = new BitMatrixExtractor(temp2).extract();

        int cl = 10;
        int al = 10;
        
        correctBlock(temp3, 0, cl, al, 0);

        // The code is the low four bits of the first corrected codeword. It selects the second
        // block's layout.
        int codeArea = temp3[0] & 0xF;
        
        int locator = 10;
        // the second block starts after the 10 + 10 codewords of the first one
        int dataOffset = 20;
        
        byte[] temp4;
        if(codeArea >= 2 && codeArea <= 4) {
            cl = 84;
            al = 40;
            correctBlock(temp3, dataOffset, cl, al, 1);
            correctBlock(temp3, dataOffset, cl, al, 2);
                    
        	temp4 = new byte[locator + cl];	
        	
        } else if(codeArea == 5) {
            cl = 68;
            al = 56;
            correctBlock(temp3, dataOffset, cl, al, 1);
            correctBlock(temp3, dataOffset, cl, al, 2);
            
        	temp4 = new byte[locator + cl];	
        } else {
        	throw FormatException.getFormatInstance(); //unsupported mode
        }
        
    	System.arraycopy(temp3, 0, temp4, 0, locator);
    	// Copies cl codewords starting at offset 20, so codewords 10 to 19 are left out. The
    	// result is 94 bytes for codes 2 to 4 and 78 for code 5.
    	System.arraycopy(temp3, dataOffset, temp4, locator, temp4.length - locator);
    	
    	return CodewordDecoder.decode(temp4, codeArea);
    }
        
}
