/*
 * Static helpers for the Android app. They write and read deyijiaapp chat links, pull values out
 * of query strings, JSON and image file names, color text spans and list MediaStore photos. They
 * also format numbers, compute Luhn check digits, read version info, and open links, settings or a
 * help dialog. DECIMAL_FORMAT and MAIN_HANDLER stay null until init() runs, so init must come
 * before the format methods and updateViewCount. getLocalPhotos first rebuilds the shared
 * IMAGE_ID_PATHS thumbnail map and then reads photo rows against it. A link written by
 * buildChatLinkFull is read back by parseChatLinkParts into a {url, title, img, type} array.
 */
package com.mivara.homemerchant.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CaseLiveDetailActivity;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.widget.MessageToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

	/**
	 * Must run once before formatInt, formatDouble, formatString and updateViewCount. The Handler
	 * binds to the looper of the calling thread, so tasks posted by updateViewCount run on that
	 * thread. The pattern always prints two decimals and at least one integer digit.
	 */
	public static void init(){
		MAIN_HANDLER = new Handler();
		DECIMAL_FORMAT = new DecimalFormat("######0.00");// 格式化设置
	}

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated, and
     * returns {width, height} as strings.
     */
    public static String[] getImageSize(String filpath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filpath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        return new String[]{String.valueOf(w), String.valueOf(h)};
    }

    /**
     * Returns the pair {a, b} to compare, but takes ints[0] and ints[1] instead when a and b are
     * both -1. ints must hold at least two values even when a and b are given. Both numbers must
     * print as non-negative integers; a negative value fails the regex because String.valueOf puts
     * a '-' in front of it.
     */
    private static int[] checkIntegerPair(int a, int b, int... ints) throws Exception{
        int[] result = new int[2];
        int length = ints.length;
        if(length < 2){
            throw new Exception("参数不够 ! ");
        }
        if(a == -1 && b == -1){
            a = ints[0];
            b = ints[1];
        }
        String regex = "^\\+?\\d+$";
        if(!String.valueOf(b).matches(regex) || !String.valueOf(a).matches(regex)){
            throw new Exception("相比较的两个数必须是: 非负整数 !");
        }
        result[0] = a;
        result[1] = b;
        return  result;
    }

    /**
     * Runs Euclid's algorithm over a list: it recurses on (dividend, remainder) until the
     * remainder is 0, then pairs the divisor found with ints[index + 1]. Example with index 0, a =
     * b = -1 and ints {12, 18, 8}: 12 and 18 reduce to 6; index 1 pairs 6 with 18, which gives 6;
     * index 2 pairs 6 with 8, which gives 8 and 6, then 6 and 2, then 2. Index 3 is past the end,
     * so it returns 2. A zero second value makes % throw ArithmeticException.
     */
    public static int gcd(int index, int a, int b, int... ints) throws Exception {
        int[] pair = checkIntegerPair(a, b, ints);
        int divisor = pair[0];
        int dividend = pair[1];
        int remainder = divisor % dividend;
        if(remainder == 0){
            index++;
            if(index < ints.length){
                return gcd(index, dividend, ints[index], ints);
            }else{
                return dividend;
            }
        }else{
            return gcd(index, dividend, remainder, ints);
        }
    }

    /**
     * 按 key 排序后拼接为 key=value&key=value 形式
     *
     * @param map          参数
     * @param encode       是否对 value 做 utf-8 编码
     * @param lowerCaseKey 是否将 key 转为小写
     */
    public static String buildSortedParams(Map<String, String> map, boolean encode, boolean lowerCaseKey) {
        // Entries are sorted by key with String.compareTo, so the order follows UTF-16 code units
        // and uppercase keys sort before lowercase ones. Any exception returns null, such as a
        // null key reaching the comparator or a null value given to URLEncoder. Example with
        // encode true: {b=2, a=x y} gives "a=x+y&b=2".
        try {
            List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> first, Map.Entry<String, String> second) {
                    return first.getKey().compareTo(second.getKey());
                }
            });
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : entries) {
                if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (encode) {
                        value = URLEncoder.encode(value, "utf-8");
                    }
                    if (lowerCaseKey) {
                        sb.append(key.toLowerCase() + "=" + value);
                    } else {
                        sb.append(key + "=" + value);
                    }
                    sb.append("&");
                }
            }
            String result = sb.toString();
            // Drops the trailing '&' left by the loop. An empty map, or one holding only empty
            // keys, yields "".
            return !result.isEmpty() ? result.substring(0, result.length() - 1) : result;
        } catch (Exception e) {
            return null;
        }
    }


    public static boolean isMallLink(String url){
        return url != null && url.startsWith("deyijiaappm://");
    }

    public static boolean isChatLink(String url){
        return url != null && url.startsWith("deyijiaapp://chatLink/?");
    }

    public static boolean isDeyiLink(String url){
        return url != null && url.startsWith("deyijiaapp://");
    }

    /**
     * 给匹配正则的文字设置颜色
     */
    public static SpannableString highlightMatches(int color, String text, String regex) {
        // Each match gets its own ForegroundColorSpan over [start, end). regex is compiled as a
        // Java pattern, so metacharacters in it keep their regex meaning.
        SpannableString spannable = new SpannableString(text);
        Matcher m = Pattern.compile(regex).matcher(spannable);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * 给出现的每个字符设置颜色
     */
    public static SpannableString highlightChars(int color, String text, char[] chars) {
        // Each char is quoted, so characters such as '.' or '*' match literally. A char listed
        // twice gets a second, overlapping span on the same positions.
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < chars.length; i++) {
            Matcher m = Pattern.compile(Pattern.quote(String.valueOf(chars[i]))).matcher(spannable);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

	/**
	 * Parses with the type-aware pattern; parseChatLinkParts documents the layout of the result.
	 */
	public static String[] parseChatLink(String str){
		return parseChatLinkParts(str, true);
	}

    /**
     *
     * @param str  链接内容字符串
     * @param withType 如果 true, 则同时解析 type 参数
     */
	public static String[] parseChatLinkParts(String str, boolean withType){
		// Returns null when the decoded text does not match. Otherwise it returns four slots:
		// {url, title, img, type} with type, or {url, title, null, null} without it. Values are
		// taken as they stand after HTML decoding, with no URL decoding.
		String[] result = null;
        // FROM_HTML_MODE_LEGACY needs API 24, hence the version check. Decoding turns entities
        // such as &amp; into plain characters before matching.
        boolean isNougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        // With withType true, group 2 is url, 5 is title, 10 is img and 12 is type, 13 groups in all.
        // Without type there are only 10 groups, which is how groupCount() > 12 tells the two
        // patterns apart below.
        Pattern p = withType ?
                Pattern.compile("^(deyijiaapp://chatLink/\\?)url=((^$)|(.*))&title=((^$)|(.*))&img=((^$)|(.*))&type=((.*)|(^$))$") :
                Pattern.compile("^(deyijiaapp://chatLink/\\?)url=((^$)|(.*))&title=((^$)|(.*))&img=((^$)|(.*))");
        Spanned spanned = isNougatOrLater ? Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(str);
        String text = String.valueOf(spanned);
		Matcher m = p.matcher(text);
		if(m.matches()){
			result = new String[4];
			if(m.groupCount() > 12){
	    		result[0] = m.group(2);
	    		result[1] = m.group(5);
	    		String paramImage = m.group(10);
	    		// The literal text "(null)" as the image value becomes an empty string; any other
	    		// value, empty included, is kept.
	    		if(!TextUtils.isEmpty(paramImage) && "(null)".equals(paramImage)){
	    			result[2] = "";
	    		}else{
	    			result[2] = m.group(10);
	    		}
                result[3] = m.group(12);
	    	}else{
                // Without type the pattern has no $ anchor, but matches() still needs the whole
                // text, so img's .* also absorbs any trailing "&type=...". Only url and title are
                // copied in this case.
                result[0] = m.group(2);
                result[1] = m.group(5);
            }
		}
		return result;
	}

	public static String uriToString(Uri uri, String enc) throws Exception {
		return uri.toString();
	}
	
	/**
	 * Round-trips the string through Uri.parse and then Uri.toString.
	 */
	public static String parseUriString(String uri, String enc) throws Exception {
		return uriToString(Uri.parse(uri), enc);
	}
	
	
	/**
	 * 求过三点的抛物线系数
	 * y = ax2 + bx + c;
	 *
	 * @param points 三个点的坐标 {x, y}
	 * @return {a, b, c}
	 */
	public static float[] fitParabola(float[][] points) {
		// Solves for y = ax² + bx + c through the three points. The x values must all differ;
		// otherwise float division by zero gives Infinity or NaN instead of an exception. Example:
		// (0,1), (1,2), (2,5) gives numerator -2 and denominator -2, so a = 1.
		float[] kp = new float[3];
		
		float x1 = points[0][0];
		float y1 = points[0][1];
		float x2 = points[1][0];
		float y2 = points[1][1];
		float x3 = points[2][0];
		float y3 = points[2][1];
		
		float dx23 = x2 - x3;
		float dx31 = x3 - x1;
		float dx12 = x1 - x2;
		float x1Square = x1 * x1;
		
		float _a = (y1 * dx23 + y2 * dx31 + y3 * dx12) / (dx23 * x1Square + x2 * x2 * dx31 + x3 * x3 * dx12);
		// Once a is known, the slope between points 1 and 2 equals a(x1 + x2) + b, which gives b;
		// c then follows from point 1. In the example, b = (1-2)/(-1) - 1·1 = 0 and c = 1 - 0 - 0
		// = 1.
		float _b = (y1 - y2) / dx12 - (x2 + x1) * _a;
		float _c = y1 - x1Square * _a - x1 * _b;
		
		kp[0] = _a;
		kp[1] = _b;
		kp[2] = _c;
		
		// Writes the coefficients to standard output on every call.
		System.out.println("-a->" + _a + " b->" + _b + " c->" + _c);
		return kp;
	}
	
	/**
	 * Serializable holder with setters only, and a fixed serialVersionUID for its serialized form.
	 * ShareRecordTypeToken captures this type for Gson.
	 */
	static class ShareRecord implements Serializable {
		private static final long serialVersionUID = 75324012312528154L;
		
		private String url;
		private String imageUrl;
		private long timestamp;
		private String extra;
		
		public void setUrl(String url){
			this.url = url;
		}
		public void setTimestamp(long timestamp){
			this.timestamp = timestamp;
		}
		public void setImageUrl(String imageUrl){
			this.imageUrl = imageUrl;
		}
		public void setExtra(String extra){
			this.extra = extra;
		}
	}
	
	/**
	 * Treats the last character as the check digit and compares it with the digit computed from
	 * the rest. Example: "79927398713" has the payload "7992739871", whose check digit is '3', so
	 * it returns true. An empty string makes substring throw. A non-digit payload returns false
	 * through the 'N' marker.
	 */
	public static boolean isValidLuhn(String number) {
		char checkDigit = luhnCheckDigit(number.substring(0, number.length() - 1));
		if (checkDigit == 'N') {
			return false;
		}
		return number.charAt(number.length() - 1) == checkDigit;
	}

	/**
	 * String.split drops trailing empty strings: "a,b,," gives {"a", "b"}, while "a,,b" keeps the
	 * empty middle item.
	 */
	public static String[] splitComma(String str){
		return str.split(",");
	}


    /**
     * getLocalPhotos reads index 3 as _ID and index 6 as DATA, so reordering these columns breaks
     * it.
     */
    private static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.Media.BUCKET_ID, /* dir id 目录*/
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, /* dir name 目录名字*/
            MediaStore.Images.ImageColumns.DATA /* 图片的真实路径*/
    };
    /**
     * Maps an image id, as a decimal string, to its thumbnail file path. readThumbnailCursor
     * clears and refills it at the start of each getLocalPhotos call.
     */
    private static HashMap<String, String> IMAGE_ID_PATHS = new HashMap<>();

    /**
     * Lists external images newest first (DATE_ADDED desc) and keeps only rows whose file exists
     * on disk. Each photo is paired with its cached thumbnail path, or null when no thumbnail row
     * names that image.
     */
    public static ArrayList<PhotoChooseData> getLocalPhotos(Context context){
        cacheThumbnails(context);
        ArrayList<PhotoChooseData> selectPrictures = new ArrayList<PhotoChooseData>();
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                null,
                MediaStore.Images.Media.DATE_ADDED + " desc");
        while (cursor.moveToNext()) {
            String id = cursor.getString(3);
            String path = cursor.getString(6);
            // The path is trimmed for the existence check, but the untrimmed value is stored in
            // PhotoChooseData.
            File fileToBeZipped = new File(path.trim());
            if(fileToBeZipped.exists()){
                PhotoChooseData photoChooseData = new PhotoChooseData(Integer.valueOf(id), path, IMAGE_ID_PATHS.get(id));
                selectPrictures.add(photoChooseData);
            }

        }
        cursor.close();
        return selectPrictures;
    }

    /**
     * This local projection shadows the IMAGE_PROJECTION field and reads only the thumbnail id,
     * the source image id and the file path.
     */
    private static void cacheThumbnails(Context context) {
        final String[] IMAGE_PROJECTION = new String[]{
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        };
        ContentResolver resolver = context.getContentResolver();

        Cursor thumbnailCursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION, null, null, null);
        readThumbnailCursor(thumbnailCursor);
        thumbnailCursor.close();
    }


    /**
     * 缓存缩略图
     *
     * @param thumbnailCursor
     */
    private static void readThumbnailCursor(Cursor thumbnailCursor) {
        // Clearing first keeps thumbnails from a previous call out of the map. Keys are the source
        // image id as a string, matching cursor.getString(3) in getLocalPhotos. If several
        // thumbnails share one image id, the last row read wins.
        IMAGE_ID_PATHS.clear();
        if (thumbnailCursor.moveToFirst()) {

            int columnId = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int columnImageId = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int columnData = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                int imageId = thumbnailCursor.getInt(columnId);
                int originImageId = thumbnailCursor.getInt(columnImageId);
                String data = thumbnailCursor.getString(columnData);

                IMAGE_ID_PATHS.put("" + originImageId, data);
            } while (thumbnailCursor.moveToNext());
        }
        thumbnailCursor.close();
    }

    /**
     * 何此公式计算(luhn算法)
     * @param str
     * @return
     */
    private static char luhnCheckDigit(String str) {
        // guard against invalid uids
        if (str == null || str.trim().length() == 0 ||
                !str.matches("\\d+")) {
            // 'N' marks input that is null, blank, or not made only of ASCII digits; isValidLuhn
            // treats it as invalid.
            return 'N';
        }

        // get digits array of uid
        str = str.trim();
        char[] c = str.toCharArray();

        // to calculate check digits
        int oddsum = 0;
        int evensum = 0;
        int total = 0;

        // double every second digit, starting from the last one
        for(int i=c.length-1,j=2; i>=0; i--,j++) {
            // Walking from the rightmost payload digit, j starts at 2, so that digit and every
            // second one to its left are doubled. A two-digit product is reduced to its digit sum
            // (8 gives 16, then 7) and added to oddsum; the other digits go to evensum.
            int k = (c[i] - '0');

            if(j%2 == 0) {
                k *= 2;
                k = (k/10) + (k%10);
                oddsum += k;
            } else {
                evensum += k;
            }
        }

        total = oddsum + evensum;

        // if modulus of sum of sum-digits of multiples and sum of
        // rest of the digits modulus 10 is 0 that means uid is ok
        if (total%10 == 0) {
            // The check digit lifts the total to a multiple of 10: a total of 67 gives '0' + (10 -
            // 7) = '3', and a total of 70 gives '0'.
            return '0';
        } else {
            return (char) ('0' + (10 - (total%10)));
        }
    }



    /**
     * 返回圆点位置是 View在父布局的位置坐标
     * @param first
     * @param other
     * @return
     */
    public static RectF getRelativeViewRect(View first, View other){
        // Builds first's bounds with its y shifted by other's y, for a view laid out inside other.
        // Example: first at (10, 20), sized 30x40, with other.getY() 100 gives (10, 120, 40, 160).
        // getX and getY include translation, so animated offsets are counted.
        return  new RectF(first.getX(), first.getY() + other.getY(), first.getX() + first.getWidth(), first.getY() + other.getY() + first.getHeight());
    }
    /**
     * 计算View位置坐标
     * @param view
     * @return
     */
    public static RectF getViewRect(View view){
        // Bounds in the parent's coordinates, translation included; right and bottom are x + width
        // and y + height.
        return  new RectF(view.getX(), view.getY(),
                view.getX() + view.getWidth(),
                view.getY() + view.getHeight());
    }

    /**
     * With isSingle, slot 0 is everything after the first '=' (the whole string if there is none)
     * and slot 1 stays null: "a?id=5" gives "5". Otherwise slot 0 lies between the first '=' and
     * the first '&', and slot 1 follows the last '=': "x=1&y=2" gives {"1", "2"}. With no '&',
     * both slots stay null. The first '&' must come after the first '='.
     */
    public static String[] parseQueryParam(String str, boolean isSingle){
        String[] result = new String[2];
        int indexOfStr = str.indexOf("=");
        if(isSingle){
            result[0] = str.substring(indexOfStr + 1, str.length());
            return result;
        }
        int andIndexOfStr = str.indexOf("&");
        int lastIndexOfStr = str.lastIndexOf("=");
        if(indexOfStr >= 0 && andIndexOfStr > 0 && lastIndexOfStr >= 0){
            result[0] = str.substring(indexOfStr + 1, andIndexOfStr);
            result[1] = str.substring(lastIndexOfStr + 1, str.length());
        }
        return result;
    }


    public static String  getJsonField(String jsonStr,String key){
        // Reads key from a top-level JSON object as a String via Gson. A missing key gives a null
        // element, for which Gson returns null. Input that is not a JSON object throws from
        // getAsJsonObject.
        com.google.gson.JsonElement jsonElement = new com.google.gson.JsonParser().parse(jsonStr).getAsJsonObject().get(key);
        return (String) new com.google.gson.Gson().fromJson(jsonElement, new com.google.gson.reflect.TypeToken<String>() {
        }.getType());
    }


    /**
     * Reads three values from text shaped like "a=1&b=2&c=3": the first lies between the first '='
     * and '&', the second is found the same way in the rest, and the third follows the last '='.
     * That example gives {"1", "2", "3"}; with fewer than two '&' the later slots stay null.
     */
    public static String[]  parseThreeParams(String str){
        String[] result = new String[3];
        int indexOfStr = str.indexOf("=");
        int andIndexOfStr = str.indexOf("&");
        if(indexOfStr >= 0 && andIndexOfStr > 0){
            result[0] = str.substring(indexOfStr + 1, andIndexOfStr);
            String rest = str.substring(andIndexOfStr + 1);
            indexOfStr = rest.indexOf("=");
            andIndexOfStr = rest.indexOf("&");
            if(indexOfStr >= 0 && andIndexOfStr > 0){
                result[1] = rest.substring(indexOfStr + 1, andIndexOfStr);
                int lastIndexOfStr = str.lastIndexOf("=");
                if(lastIndexOfStr >= 0){
                    result[2] = str.substring(lastIndexOfStr + 1, str.length());
                }
            }
        }
        return result;
    }

	/**
	 * @param str 聊天链接
	 * @return {链接, 标题, 图片, 类型}
	 */
	public static String[] parseChatLinkArgs(@androidx.annotation.NonNull String str){
        // Returns null unless the text starts with the chat link prefix and matches the type-aware
        // pattern; any match yields the four-slot array.
        boolean isChatLink = isChatLink(str);
        if(!isChatLink) return null;
		String[] result = parseChatLink(str);
		if(result == null || result.length <= 2) return null;
		return result;
	}

    /**
     * 聊天链接
     * @param url
     * @return
     */
    public static String buildChatLink(@androidx.annotation.NonNull String url, String title, int type){
        // Passes a null image, so the type is chosen in the imgType branch of buildChatLinkFull.
        return buildChatLinkWithType(url, title, null, type);
    }

    public static String buildChatLinkWithImage(@androidx.annotation.NonNull String url, String title, String imageUrl){
        // Type -1 selects the fallback branch, so a link with no image ends in type=2 (LOGO).
        return buildChatLinkWithType(url, title, imageUrl, -1);
    }
    /**
     * 标准聊天链接
     * @param url
     * @return
     */
    public static String buildChatLinkWithType(@androidx.annotation.NonNull String url, String title, String imageUrl, int imgType){
        // Calls buildChatLinkFull with validation on.
        return buildChatLinkFull(url, title, imageUrl, imgType, true);
    }

    /**
     * With check set, a url that InputValidator.isUrl rejects returns null, and an empty or "null"
     * title becomes "链接". All values are appended as given, without URL encoding.
     */
    public static String buildChatLinkFull(@androidx.annotation.NonNull String url, String title, String imageUrl, int imgType, boolean check){
        if(check){
            if(!InputValidator.isUrl(url)){
                return null;
            }
            if(TextUtils.isEmpty(title) || title.equals("null")){
                title = "链接";
            }
        }
        StringBuffer sb = new StringBuffer("deyijiaapp://chatLink/?");
        // A real image URL (not empty and not "null") always produces type=100, whatever imgType
        // was.
        if(!TextUtils.isEmpty(imageUrl) && !imageUrl.equals("null")){
            sb.append("url=").append(url).append("&").
                    append("title=").append(title).append("&").
                    append("img=").append(imageUrl).append("&").append("type=100");
            return sb.toString();
        }

        sb.append("url=");
        sb.append(url);
        sb.append("&");
        sb.append("title=");
        sb.append(title);
        sb.append("&");
        sb.append("img=");

        // From 0 up to 99, imgType indexes LinkType.values(), so it must be 0-4. Example: 3 gives
        // "...&img=&type=3".
        if(imgType >= 0 && imgType < 100){
            sb.append("&");
            sb.append("type=");
            // Each case writes its own ordinal, and NULL falls to default, which also writes 0, so
            // the written type always equals imgType.
            switch (LinkType.values()[imgType]) {
                case NEW_BAG:
                    sb.append(LinkType.NEW_BAG.ordinal());
                    break;
                case LOGO:
                    sb.append(LinkType.LOGO.ordinal());
                    break;
                case LOCATION:
                    sb.append(LinkType.LOCATION.ordinal());
                    break;
                case COUNTER:
                    sb.append(LinkType.COUNTER.ordinal());
                    break;
                default:
                    sb.append(LinkType.NULL.ordinal());
                    break;
            }
        }else{
            if(!TextUtils.isEmpty(imageUrl)){
                return sb.toString();
            }
            sb.append("&");
            sb.append("type=");
            sb.append(LinkType.LOGO.ordinal());
        }
        return sb.toString();
    }

    /**
     * 1 新包
     * 2 Logo
     * 3 定位
     * 4 柜台
     */
    public enum LinkType{
        /**
         * Ordinals are written into links as type values, so reordering or inserting constants
         * changes which number each kind gets.
         */
        NULL, // 0
        NEW_BAG,  // 1
        LOGO,  // 2
        LOCATION,  // 3
        COUNTER // 4
    }



	/**
	 * Adds the source id as the query parameter source_id: "a.html" with "7" gives
	 * "a.html?source_id=7", "a.html?x=1" gives "a.html?x=1&source_id=7". A null or empty url is
	 * returned as it is.
	 */
	public static String appendSourceId(String url, String sourceId) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "source_id=" + sourceId;
	}

	/**
	 * Only deyijiaappm links that contain liveCaseDetail open CaseLiveDetailActivity, with the
	 * text after the first '=' as CompanyLiveCase_id. Other deyijiaappm links show a toast, and
	 * everything else, null included, goes to TrendActions.openWebViewSimple.
	 */
	public static void openLink(Context context, String url) {
		if (url != null && url.contains("deyijiaappm")) {
			if (url.contains("liveCaseDetail")) {
				Intent intent = null;
				String[] result = parseQueryParam(url, true);
				if(result != null){
					String id = result[0];
					intent = new Intent(context, CaseLiveDetailActivity.class);
					intent.putExtra("CompanyLiveCase_id", id);
				}
				if (intent != null) {
					context.startActivity(intent);
				}
			} else {
				new MessageToast(context, "链接不合法", Toast.LENGTH_SHORT);
			}
		} else {
			TrendActions.openWebViewSimple(context, url, null, false);
		}
	}
	
	
	/**
	 * The dialog is not cancelable, so the back key and outside taps do not close it. Cancel only
	 * dismisses it, and the settings button also opens this app's details page.
	 */
	public static void showHelpDialog(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.help);
		builder.setMessage(R.string.string_help_text);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {

			}
		});
		builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings(context);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	
	public static void openAppSettings(Context context){
		final String PACKAGE_URL_SCHEME = "package:";
		Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		// The package: URI points the system app details screen at this app's own entry.
		localIntent.setData(Uri.parse(PACKAGE_URL_SCHEME + context.getPackageName()));
		context.startActivity(localIntent);
	}
	
	/**
	 * 更新浏览量
	 *
	 * @param context
	 * @param type    浏览类型
	 * @param id      更新对象 id
	 */
	public static void updateViewCount(Context context, String type, String id, final ViewCountListener listener) {
		// Posts the request through MAIN_HANDLER, so init() must have run first. The listener's
		// onComplete fires after either a response or an error.
		ViewCountTask task = new ViewCountTask(type, id, context, listener);
		MAIN_HANDLER.post(task);
	}
	
	public interface ViewCountListener {
		public void onComplete();
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
        try {
			// Opaque drawables use RGB_565 at 2 bytes per pixel; all others use ARGB_8888 to keep
			// alpha. A drawable without an intrinsic size (-1) makes createBitmap throw
			// IllegalArgumentException, which is not caught. Only OutOfMemoryError returns null.
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
        return null;
    }
    
    /**
     * Downloads and decodes in a blocking way, so on Android it must run off the main thread,
     * where network access throws NetworkOnMainThreadException. Returns null for a malformed URL,
     * an I/O error, or data that BitmapFactory cannot decode. The finally block closes the stream
     * in every case.
     */
    public static Bitmap urlToBitmap(String url){
    	try {
			URL imageUrl = new URL(url);
			InputStream in = imageUrl.openConnection().getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }

    /**
     * Works like urlToBitmap, but catches every Exception and logs it together with the URL.
     */
    public static Drawable urlToDrawable(String url){
        try {
            InputStream in = new URL(url).openConnection().getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return new BitmapDrawable(bitmap);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("AppUtil", "GetUrlDrawable:" + url, e);
            return null;
        }
    }

    /**
     * Falls back to code 1 and name "1.0.0" if the package lookup throws, and returns {code, name}
     * as strings.
     */
    public static String[] getVersionInfo(Context context){
        int versionCode = 1;
        String versionName = "1.0.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return new String[]{String.valueOf(versionCode), versionName};
    }

    /**
     * Uses the same lookup as getVersionInfo; the int code is widened to double.
     */
    public static double getVersionCode(Context context){
        int versionCode = 1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context){
        String versionName = "1.0.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return versionName;
    }
	/**
	 * Handles only the fixed forms listed: "a<br/>b&amp;c" gives a, a newline, then "b&c". A
	 * "<br>" without a slash and any other entity stay as they are.
	 */
	public static String unescapeHtml(String content){
		String result = content.replace("<br />", "\n");
		result = result.replace("<br/>", "\n");
		result = result.replace("&nbsp;&nbsp;", "\t");
		result = result.replace("&nbsp;", " ");
		result = result.replace("&#39;", "'");
		result = result.replace("&quot;", "\"");
		result = result.replace("&gt;", ">");
		result = result.replace("&lt;", "<");
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<". The double &nbsp;
		// is replaced before the single one so that pairs become tabs.
		result = result.replace("&amp;", "&");
		return result;
	}

	public static String formatInt(int num) {
		// The pattern forces two decimals, so 5 gives "5.00".
		return DECIMAL_FORMAT.format(num);
	}

	/**
	 *  格式化double 的值
	 * @param num
	 * @return
	 */
	public static String formatDouble(Double num){
		// Rounds to two places: 0.5 gives "0.50" and 1234.567 gives "1234.57". A
		// NumberFormatException returns "0".
		try {
			return DECIMAL_FORMAT.format(num);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static String formatString(String value) {
		// A non-numeric string throws NumberFormatException to the caller; "3.1" gives "3.10".
		return DECIMAL_FORMAT.format(Double.parseDouble(value.toString()));
	}
	
	/**
	 * 图片等比例换算
	 */
	public static int computeHeightFromImage(String url, Float width) {
		// Keeps the aspect ratio encoded in the file name: "pic_800x600.jpg" at width 400 gives a
		// ratio of 800/600, so the height is 400 / 1.333 = 300. Returns -1 when no size can be
		// read or anything throws, a null width included.
		try {
			String[] size;
			try {
				size = parseImageSize(url);
				if (size == null) {
					return -1;
				}
				float multiple = Float.valueOf(size[0])/ Float.valueOf(size[1]);
				return (int) (width / multiple);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable exp) {

		}
		return -1;
	}

	/**
	 * Uses the same ratio against App.screenWidth, but has no catch, so non-numeric size parts
	 * throw NumberFormatException.
	 */
	public static int computeScaledHeight(String image) {
		String[] size;
		size = parseImageSize(image);
		if (size == null) {
			return -1;
		}
		float multiple = Float.valueOf(size[0])/ Float.valueOf(size[1]);
		return (int) (Float.valueOf(App.screenWidth) / multiple);
	}

	/**
	 * Takes the text between the first '_' and the last '.' and splits it on 'x':
	 * "pic_800x600.jpg" gives {"800", "600"}. An earlier '_' moves the start, so
	 * "my_pic_800x600.jpg" gives {"pic_800", "600"}. Returns null only when '_' or '.' is missing.
	 */
	public static String[] parseImageSize(String image) {
		String[] size;
		int i = image.indexOf("_");
		int j = image.lastIndexOf(".");
		if (i >= 0 && j >= 0){
			image = image.substring(i + 1, j);
			size = image.split("x");
		}else{
			size = null;
		}
		return size;
	}

	/**
	 * Adding 0.5 before the cast rounds to nearest for positive values: 10dp at density 2.75 gives
	 * 27.5 + 0.5, so 28px.
	 */
	public static int dpToPx(Context context,float dp) { // 由dp转px
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static final int pxToDp(Context context, int px) {//由px转dp
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding in reverse: 28px at density 2.75 gives 10.18 + 0.5, so 10dp.
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Directions 0 to 3 use the POSITION_ constants, and 4 puts the drawable at the bottom. Any
	 * other value leaves the current compound drawables in place. The text and the
	 * App.fontFallback typeface are set in every case.
	 */
	public static void setTextWithDrawable(Context context, TextView tv, int drawable, int direction, String string){
		switch (direction){
			case POSITION_NONE:{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			break;
			case POSITION_LEFT:{
				tv.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			}
			break;
			case POSITION_TOP:{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
			}
			break;
			case POSITION_RIGHT:{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
			}
			break;
			case 4:{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawable);
			}
			break;
		}
		tv.setText(string);
		tv.setTypeface(App.fontFallback);
	}
	
	private static final String PACKAGE_PREFIX = "package:";

	/**
	 * Both stay null until init() runs; the format methods and updateViewCount depend on them.
	 */
	private static DecimalFormat DECIMAL_FORMAT;
	private static Handler MAIN_HANDLER;

    public static final String STREAM_TYPE = "stream";
    public static final String PRAISE_TYPE = "praise";
    public static final String COMMENTS_TYPE = "comments";
    public static final String LIVE_CASE_TYPE = "livecase";
    public static final String MALL_SUPPLIERS_TYPE = "mall_suppliers";
    public static final String MALL_GOODS_TYPE = "mall_goods";
    public static final String GROUPON_TYPE = "groupon";
    public static final String BENEFIT_TYPE = "benefit";
    public static final String FOCUS_TYPE = "focus";
    public static final String HOME_RECOMMENDS_TYPE = "home_recommends";
    public static final String ALBUM_RECOMMEND_TYPE = "album_recommend";
    public static final String HOT_POINT_TYPE = "hotpoint";
    public static final String ANNOUNCES_TYPE = "announces";
    public static final String STREAM_PIN_PIC_TYPE = "streampinpic";
    public static final String DEPLOYERS_TYPE = "deployers";
    public static final String DESIGNERS_TYPE = "designers";
    public static final String ALBUMS_TYPE = "albums";
    public static final String TOPICS_TYPE = "topics";
    public static final String TOPIC_TAGS_TYPE = "topic_tags";

    /**
     * Direction values for setTextWithDrawable; the bottom position is the literal 4 there.
     */
    public static final int POSITION_NONE = 0;
	public static final int POSITION_LEFT = 1;
	public static final int POSITION_TOP = 2;
	public static final int POSITION_RIGHT = 3;
}
