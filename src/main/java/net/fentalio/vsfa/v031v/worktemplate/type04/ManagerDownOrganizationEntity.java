package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;

/**
 * An organisation whose customers a manager downloaded for offline inspection (type-04 visits):
 * its ID, parent, name, whether it is a leaf, and the download status ("0" chosen, "1" queued or
 * downloading, "2" done, "3" failed).
 */
public class ManagerDownOrganizationEntity extends BaseEntity implements ITreeNodeEx {
    private final List<ManagerDownOrganizationEntity> mChilds = new ArrayList<>();
    private ITreeNodeEx mParentNode;
    private int mLevel;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ITreeNode> List<T> getChilds() {
        return (List<T>) (List<?>) mChilds;
    }

    @Override
    public <T extends ITreeNode> void addChilds(List<T> childs) {
        if (childs == null) return;
        for (T child : childs) {
            mChilds.add((ManagerDownOrganizationEntity) child);
            ((ManagerDownOrganizationEntity) child).setParentNode(this);
        }
    }

    @Override
    public int getLevel() {
        return mLevel;
    }

    @Override
    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public CharSequence getName() {
        String name = getValue("Name");
        return name == null ? getOrgName() : name;
    }

    @Override
    public ITreeNodeEx getParentNode() {
        return mParentNode;
    }

    @Override
    public void setParentNode(ITreeNodeEx parent) {
        mParentNode = parent;
    }


    public String getDownTime() {
        return getValue("DownTime");
    }

    /** The organisation's ID, which is also the row's TID. */
    public String getID() {
        String id = getValue("ID");
        return id == null ? getTID() : id;
    }

    public String getOrgName() {
        return getValue("OrgName");
    }

    public String getParentID() {
        return getValue("ParentID");
    }

    public String getStatus() {
        return getValue("Status");
    }

    public void setDownTime(String value) {
        setValue("DownTime", value);
    }

    public void setID(String value) {
        setValue("ID", value);
        setValue("TID", value);
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public void setIsLeafNode(String value) {
        setValue("IsLeafNode", value);
    }

    public void setName(String value) {
        setValue("Name", value);
    }

    public void setOrgName(String value) {
        setValue("OrgName", value);
    }

    public void setParentID(String value) {
        setValue("ParentID", value);
    }

    public void setStatus(String value) {
        setValue("Status", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public static final String TABLE_NAME = "ManagerDownOrganization";

    public static class Dao extends BaseEntityDao<ManagerDownOrganizationEntity> {
        public Dao(Context context) {
            super(context);
        }

        public void save(List<ManagerDownOrganizationEntity> list) {
            try {
                save(TABLE_NAME, list);
            } catch (Exception e) {
                LogEx.e("ManagerDownOrganizationEntity", "save", e);
                throw new RuntimeException(e);
            }
        }

        /** Every organisation the manager chose to download, whatever its status. */
        public List<ManagerDownOrganizationEntity> getDownOrganization() {
            return getListByArgs(R.string.sql_get_manager_down_organization_list);
        }

        /**
         * The organisations whose download finished, each linked to its children; the top one
         * (whose parent was not downloaded) comes last.
         */
        public List<ManagerDownOrganizationEntity> getManagerHadDownOrganizationTree() {
            List<ManagerDownOrganizationEntity> list = getListByArgs(R.string.sql_get_manager_had_down_organization_list);
            Map<String, ManagerDownOrganizationEntity> byId = new LinkedHashMap<>();
            for (ManagerDownOrganizationEntity entity : list) {
                byId.put(String.valueOf(entity.getID()), entity);
            }
            List<ManagerDownOrganizationEntity> roots = new ArrayList<>();
            for (ManagerDownOrganizationEntity entity : list) {
                ManagerDownOrganizationEntity parent = byId.get(entity.getParentID());
                if (parent != null && parent != entity) {
                    parent.addChilds(java.util.Collections.singletonList(entity));
                } else {
                    roots.add(entity);
                }
            }
            List<ManagerDownOrganizationEntity> result = new ArrayList<>(list);
            result.removeAll(roots);
            result.addAll(roots);
            return result;
        }

        /** The other chosen organisations under the parent (the child itself left out). */
        public List<ManagerDownOrganizationEntity> getDownOrganizationByParentId(String childOrgId, String parentOrgId) {
            return getListByArgs(R.string.sql_get_manager_down_organization_by_parent_id, parentOrgId, childOrgId);
        }

        public ManagerDownOrganizationEntity getDownOrganizationByOrgId(String orgId) {
            return getItemByArgs(R.string.sql_get_manager_down_organization_by_id, orgId);
        }

        public static List<String> getHadDownloadOrgIdList() {
            return DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_manager_had_down_organization_id_list));
        }
    }
}
