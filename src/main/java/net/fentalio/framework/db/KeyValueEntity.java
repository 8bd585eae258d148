/*
 * Key/value entity stored in KEY and VALUE columns, with a nested Dao that makes the base query
 * methods public. Equality and hashing ignore the letter case of the key, so entities whose keys
 * differ only in case count as the same in sets and maps.
 */
package net.fentalio.framework.db;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public class KeyValueEntity extends BaseEntity
{
	public static class Dao extends BaseEntityDao<KeyValueEntity>{
		public Dao(Context context) {
			super(context);
		}
		public KeyValueEntity getEntity(Cursor cursor) {
			return super.getItem(cursor);
		}
		public List<KeyValueEntity> getEntitys(Cursor cursor) {
			return super.getList(cursor);
		}
		public List<KeyValueEntity> getEntitys(int RESOURCE_ID, Object... formatArgs){
			return super.getList(RESOURCE_ID, formatArgs);
		}
	}
	
	public KeyValueEntity(){};
	public KeyValueEntity(String key,String value){setKey(key);setValue(value);};
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof KeyValueEntity)) return false;
		if(o == this) return true;
		if(o == null) return false;
		return getKey().equalsIgnoreCase(((KeyValueEntity) o).getKey());
	}
	@Override
	public int hashCode()
	{
		String key = getKey();
		int h = 0;
		for (int i = 0; i < key.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
		return h;
	}
	public String getKey()  { return getValueNoNull("KEY");        }
	public void   setKey(String  key){setValue("KEY", key); }
	public String getValue(){ return getValueNoNull("VALUE");      }
	public void   setValue(String value){setValue("VALUE", value);}
	@Override
	public String toString()
	{
		// Shows only the value, not the key.
		return getValue();
	}
}
