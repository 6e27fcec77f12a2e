/*
 * Copies values between object fields and SQL through reflection: fillObject reads a Cursor column
 * into a field, and bindStatement writes a field into a SQLCipher statement parameter. The
 * FieldInformation versions first step through a parent field if one is given, so a column can map
 * to a field of a nested object. Both directions store booleans as integers and Dates as epoch
 * seconds, so a value written by bindStatement reads back through fillObject.
 */
package my.com.pririvo.ecoupon.parking.model;

import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Date;

import my.com.pririvo.reflect.FieldInformation;

import net.sqlcipher.database.SQLiteStatement;

public class FieldInformationMapper {
	
	/**
	 * Returns before touching the field when the column is SQL NULL, and no branch matches an
	 * unlisted type, so in both cases the field keeps its earlier or default value. setAccessible
	 * lets private fields such as those in Area be written.
	 */
	public static void fillObject(Field field,Object object,Cursor cursor,int columnIndex) throws IllegalArgumentException{
		if(cursor.isNull(columnIndex)){
			return;
		}
		field.setAccessible(true);
		Class<?> javaClass = field.getType();
		
			 try{
				if(javaClass == byte[].class){
					field.set(object, cursor.getBlob(columnIndex));
				}
				else if(javaClass == int.class){
					field.setInt(object,cursor.getInt(columnIndex));
				}
				else if(javaClass == Integer.class){
					field.set(object,cursor.getInt(columnIndex));
				}
				else if(javaClass == long.class){
					field.setLong(object, cursor.getLong(columnIndex));
				}
				else if(javaClass == Long.class){
					field.set(object,cursor.getLong(columnIndex));
				}
				else if(javaClass == float.class){
					field.setFloat(object, cursor.getFloat(columnIndex));
				}
				else if(javaClass == Float.class){
					field.set(object,cursor.getFloat(columnIndex));
				}
				else if(javaClass == double.class){
					field.setDouble(object, cursor.getDouble(columnIndex));
				}
				else if(javaClass == Double.class){
					field.set(object,cursor.getDouble(columnIndex));
				}
				else if(javaClass == boolean.class){
					// Any positive integer reads as true; zero and negatives such as -1 read as
					// false.
					field.setBoolean(object, cursor.getInt(columnIndex)>0);
				}
				else if(javaClass == Boolean.class){
					field.set(object,cursor.getInt(columnIndex)>0);
				}
				else if(javaClass == String.class){
					field.set(object,cursor.getString(columnIndex));
				}
				else if(javaClass == Date.class){
					// stored as seconds since epoch
					field.set(object,new Date(cursor.getLong(columnIndex)*1000));
				}
					
		  }
		  catch(IllegalAccessException e){
			  
		  }catch(NullPointerException e){
			  
		  }
		
	     
	}
	
	/**
	 * If the parent field is null on the owner, a new instance is made with its no-argument
	 * constructor and stored first, then the nested object is filled; this happens even when the
	 * column is NULL. Reflection failures are rethrown as IllegalArgumentException.
	 */
	public static void fillObject(FieldInformation fieldInfo,Object object,Cursor cursor,int columnIndex) throws IllegalArgumentException{

		Field parentField = fieldInfo.getParentField();

		if(parentField!=null){
			parentField.setAccessible(true);
			try {
				Object value = parentField.get(object);
				if(value ==null){
					value = parentField.getType().newInstance();
					parentField.set(object, value);
				}
				
				object = value;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new IllegalArgumentException(e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new IllegalArgumentException(e);
			}
			
		}
	
		fillObject(fieldInfo.getField(), object, cursor, columnIndex);
	}
	
	/**
	 * When the nested object or the owner is null, nothing is bound at this index.
	 */
	public static void bindStatement(FieldInformation fieldInfo,Object object,SQLiteStatement statement,int columnIndex) throws IllegalArgumentException, IllegalAccessException{
		
		Field parentField = fieldInfo.getParentField();

		if(parentField!=null){
			parentField.setAccessible(true);
			object = parentField.get(object);
		}
		
		if(object == null) {
			return;
		}
		
		Field field = fieldInfo.getField();
		
		Class<?> javaClass = field.getType();
		Object value = null;
		try {
			field.setAccessible(true);
			value= field.get(object);
		} catch (NullPointerException e) {
			// ignore
		}
		FieldInformation.ColumnInformation columnInfo = fieldInfo.getColumnInformation();
		// A null value binds as SQL NULL even for a non-nullable column; that case only logs.
		if(value == null){
			if(!columnInfo.isNullable()){
				Log.e("SQL", "Binding null value for "+columnInfo.getName());
			}
			statement.bindNull(columnIndex);
			return;
		}
		int length = columnInfo.getLength();
		// Only logs: with length 10, an 11-character value logs "Invalid length 11" and the full
		// value is still bound.
		if(length > 0){
			String valueStr = String.valueOf(value);
			
			int strLen = valueStr.length();
			if(strLen > length){
				Log.e("SQL", "Invalid length "+strLen + " for column "+columnInfo.getName());
			}
		}
		
		// Dates bind as milliseconds divided by 1000 with truncation, so 1,234,567 ms binds as
		// 1,234 and fillObject reads it back as 1,234,000 ms.
		if(javaClass == byte[].class){
			statement.bindBlob(columnIndex, (byte[]) field.get(object));
		}
		else if(javaClass == int.class){
			statement.bindLong(columnIndex, field.getInt(object));
		}
		else if(javaClass == Integer.class){
			statement.bindLong(columnIndex, ((Integer)value).intValue());
		}
		else if(javaClass == long.class){
			statement.bindLong(columnIndex, field.getLong(object));
		}
		else if(javaClass == Long.class){
			statement.bindLong(columnIndex,(Long)value);
		}
		else if(javaClass == float.class){
			statement.bindDouble(columnIndex, field.getFloat(object));
		}
		else if(javaClass == Float.class){
			statement.bindDouble(columnIndex,  ((Float)value).floatValue());
		}
		else if(javaClass == double.class){
			statement.bindDouble(columnIndex, field.getDouble(object));
		}
		else if(javaClass == Double.class){
			statement.bindDouble(columnIndex,  (Double)value);
		}
		
		else if(javaClass == boolean.class){
			// Writes 1 or 0, which the greater-than-zero test in fillObject maps back to true or
			// false.
			statement.bindLong(columnIndex,  field.getBoolean(object)?1:0);
		}
		else if(javaClass == Boolean.class){
			statement.bindLong(columnIndex,  ((Boolean)value)?1:0);
		}
		else if(javaClass == String.class){
			statement.bindString(columnIndex,  value.toString());
		}
		else if(javaClass == Date.class){
			// stored as seconds since epoch
			statement.bindLong(columnIndex, (((Date)value).getTime())/1000);
		}
			
	}
	

}
