/*
 * Static string helpers with no shared state: joining, charset and Base64 conversion, hex
 * encoding, hashing, a reversible character shuffle, duration parsing and separator insertion.
 * toMD5 and toSHA512 run through toHash, which encodes with toByteArray and formats the digest
 * with toHexString, and MD5Equals compares against that output. evenOddJumbleFirstHalf applies
 * evenOddJumble or its inverse evenOddUnjumble to the leading half only, and the addDashAfter
 * overloads delegate to addStringAfter.
 */
package my.com.pririvo.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;

import my.com.pririvo.commons.Charsets;

import org.apache.commons.codec.binary.Base64;

public class StringUtil {
        
    public static StringBuilder implode(Collection<String> list)
    {
        return implode(", ", list);
    }
    
    /**
     * Items rejected by ValidationUtil.nonNullAndNotEmpty are skipped and kept ones are trimmed,
     * with the separator placed only between appended items; e.g. ["a", " b "] with ", " gives "a,
     * b".
     */
    public static StringBuilder implode(String separator, Collection<String> list)
    {
        StringBuilder sb=new StringBuilder();

        for(String s : list)
        {
            if(!ValidationUtil.nonNullAndNotEmpty(s))
                continue;
            
            if(sb.length() > 0)
            {
                sb.append(separator);
            }
            sb.append(s.trim());
        }
        
        return sb;
    }
    
    public static String string(byte[] bytes)
    {
        return new String(bytes, Charsets.DEFAULT);
    }
    
    public static byte[] bytes(String string)
    {
        return string.getBytes(Charsets.DEFAULT);
    }
    
    public static String toBase64(byte[] bytes)
    {
        // Padding and any line breaks are removed from the encoding, so one input byte yields 2
        // characters instead of 4.
        return string(Base64.encodeBase64(bytes)).replaceAll("[=\r\n]", "");
    }
    
    public static byte[] fromBase64(String string)
    {
        return fromBase64(bytes(string));
    }
    
    public static byte[] fromBase64(byte[] base64)
    {
        return Base64.decodeBase64(base64);
    }
    
    public static StringBuilder implode(String separator, String[] array)
    {
        return implode(separator, Arrays.asList(array));
    }
    
    public static StringBuilder implode(String[] array)
    {
        return implode(", ", array);
    }
    
    /**
     * Convert a byte array to a string of corresponding hex characters
     * 
     * @param bytes
     * @return 
     */
    public static String toHexString(byte[] bytes)
    {
        StringBuffer hash=new StringBuffer();
        for(int i=0;i<bytes.length;i++)
        {
            // Each byte becomes exactly two uppercase hex digits, negatives printed as their
            // unsigned value; e.g. {10, -1} gives "0AFF", and empty input gives an empty string.
            hash.append(String.format("%02X", bytes[i]));
        }
        return hash.toString(); 
    }
    
    public static String toMD5(String string, Charset charset)
    {
        return toHash("MD5", string, charset);
    }
    
    public static String toSHA512(String string, Charset charset)
    {
        return toHash("SHA-512", string, charset);
    }
    
    public static String toHash(String algorithm, String string, Charset charset)
    {
       if(string == null) return null;

       MessageDigest md = null;
        // If the algorithm name is unknown the exception is only printed, md stays null and the
        // digest call below throws NullPointerException.
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        
       byte[] messageDigest = md.digest(toByteArray(string, charset));

       return toHexString(messageDigest);
    }
    
    public static boolean MD5Equals(String md5, Charset charset, String string)
    {
        if(md5 == null || string == null)
            return false;
        
        // toMD5 produces uppercase hex, so a lowercase digest of the same text compares unequal; a
        // null digest or null string gives false without hashing.
        return toMD5(string, charset).equals(md5);
    }
    
    public static byte[] toByteArray(String string, Charset charset)
    {
        return string.getBytes(charset);
    }
    
    public static String fromByteArray(byte[] bytes, Charset charset)
    {
        return new String(bytes, charset);
    }
    
    public static byte[] fromHexString(String s) {
        int len = s.length();
        // Each pair of characters becomes one byte, high digit first; e.g. "0AFF" gives {10, -1}.
        // An odd length throws StringIndexOutOfBoundsException on the last charAt(i+1), and a
        // non-hex character contributes -1 from Character.digit.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    
    public static String toArrayString(byte[] bytes)
    {
        boolean first=true;
        StringBuilder sb=new StringBuilder("[");
        for(byte b : bytes)
        {
            if(!first)
            {
                sb.append(", ");
            }
            else
            {
                first=false;
            }
            sb.append(b);
        }
        sb.append("]");
        
        return sb.toString();
    }
    
    public static String evenOddJumbleFirstHalf(String s, boolean jumble)
    {
        if(s == null) return null;
        int len=s.length();
        // The first half takes the extra character for odd lengths, matching evenOddUnjumble's
        // split; e.g. "abcdef" jumbles "abc" to "acb" and returns "acbdef", and unjumbling that
        // restores "abcdef".
        int halfLen;
        if(len%2==0)
        {
            halfLen=len/2;
        }
        else
        {
            halfLen=(len+1)/2;
        }
        
        int secondHalfStart=halfLen;
        
        String firstHalf=s.substring(0, secondHalfStart);
        String secondHalf=s.substring(secondHalfStart);

        return (jumble?evenOddJumble(firstHalf):evenOddUnjumble(firstHalf))+secondHalf;
    }
    
    public static String evenOddJumble(String s)
    {
        if(s == null) return null;
        
        StringBuilder oddSB=new StringBuilder();
        StringBuilder evenSB=new StringBuilder();
        int len=s.length();
        int i=0;
        // Even-index characters go first, then odd-index ones; e.g. "abcde" becomes "ace" + "bd" =
        // "acebd".
        for(;i<len;i+=2)
        {
            evenSB.append(s.charAt(i));
            if(i+1 < len) oddSB.append(s.charAt(i+1));
        }
        
        return evenSB.append(oddSB).toString();
    }
    
    public static String evenOddUnjumble(String s)
    {
        //Find the length of first half of 's'
        if(s == null) return null;
        
        // The first half gets ceil(len/2) characters, the number of even indices evenOddJumble put
        // in front; interleaving it with the rest restores the order, e.g. "acebd" splits into
        // "ace" and "bd" and gives "abcde".
        int len=s.length();
        int halfLen=0;
        if(len%2==0)
        {
            halfLen=len/2;
        }
        else
        {
            halfLen=(int)(Math.floor(len/2)+1);
        }
        
        String firstHalf=s.substring(0, halfLen);
        String secondHalf=s.substring(halfLen);

        StringBuilder unjumble=new StringBuilder();
        
        int i=0;
        for(;i<firstHalf.length();i++)
        {
            unjumble.append(firstHalf.charAt(i));
            if(i < secondHalf.length())
            {
                unjumble.append(secondHalf.charAt(i));
            }
        }
        
        return unjumble.toString();
    }
    
    public static int secondsFromDurationString(String duration)
    {
        if(duration == null)
            return 0;
        
        //Remove all spaces
        duration=duration.replaceAll("\\s", "").toLowerCase();
        String originalDuration=duration;
        // Digits and dots from the whole string form the number and everything else forms the
        // unit, of which only the first letter counts; e.g. "1.5 H" gives 1.5 and "h", so 5400
        // seconds.
        duration=duration.replaceAll("[^\\d\\.]", "");
        String unit=originalDuration.replaceAll("[\\d\\.]", "");
        
        double value=0;
        // With no number the value defaults to 1, so "d" alone gives 86400; a malformed number
        // such as "1.2.3" throws NumberFormatException here, outside the try below.
        if(duration.length() == 0) value=1;
        else value=Double.valueOf(duration);
        
        int multiplier=1;
        try
        {
            if(unit.length() > 0)
            {
                // An unrecognised first letter leaves the multiplier at 1, so the number is read
                // as seconds.
                switch(unit.charAt(0))
                {
                    case 'w':
                        multiplier=604800;
                        break;
                    case 'd':
                        multiplier=86400;
                        break;
                    case 'h':
                        multiplier=3600;
                        break;
                    case 'm':
                        multiplier=60;
                        break;
                    case 's':
                        multiplier=1;
                        break;
                }
            }
        }
        catch(Exception e)
        {
            
        }
        
        // The cast truncates toward zero, e.g. "1.5s" gives 1.
        return (int)(value*multiplier);
    }
    
    public static boolean equalsAny(String string, String ... strings)
    {
        for(String s:strings)
        {
            // string is dereferenced for every element, so it must be non-null; null elements in
            // strings simply never match.
            if(string.equals(s))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static boolean equalsIgnoreCaseAny(String string, String ... strings)
    {
        for(String s:strings)
        {
            if(string.equalsIgnoreCase(s))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static StringBuilder addStringAfter(final StringBuilder sb, final String string, final int repeat)
    {
        // Positions advance by repeat+1 so that, for a one-character string, the inserted
        // character is skipped; e.g. "abcdefghijkl" with repeat 4 gets inserts at 4 and 9, giving
        // "abcd-efgh-ijkl", with no separator added at the end.
        final int distance=repeat+1;
        int i=-1;
        do
        {
            if(i > 0)
            {
                sb.insert(i, string);
            }
            
            i+=distance;
        }while(i < sb.length());
        
        // The builder passed in is modified in place and returned itself.
        return sb;
    }
    
    public static StringBuilder addDashAfter(final StringBuilder sb, final int repeat)
    {
        return addStringAfter(sb, "-", repeat);
    }
    
    public static String addDashAfter(final String value, final int repeat)
    {
        return addDashAfter(new StringBuilder(value), repeat).toString();
    }
}
