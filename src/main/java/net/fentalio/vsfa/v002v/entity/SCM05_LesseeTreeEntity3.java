/*
 * Loads the organization rows from sql_get_organizations as flat entities and lets
 * TreeNode.buildTree assemble them. An anonymous extractor tells buildTree each row's ID (TID),
 * name and parent ID, and the caller's nodesReferenceMap is passed straight through. The Dao also
 * lists the people of one organization as key-value pairs.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.TreeNode;

@SuppressWarnings("unused")
public class SCM05_LesseeTreeEntity3 extends BaseEntity {

    public SCM05_LesseeTreeEntity3() {
    }

    /**
     * getID and getTID read the same TID column.
     */
    public String getID() {
        return getValue("TID");
    }

    @SuppressWarnings("unused")
    public void setID(String id) {
        setValue("TID", id);
    }

    public String getName() {
        return getValue("Name");
    }

    @SuppressWarnings("unused")
    public void setName(String name) {
        setValue("Name", name);
    }

    public String getParentID() {
        return getValue("ParentID");
    }

    @SuppressWarnings("unused")
    public String getTID() {
        return getValue("TID");
    }

    @SuppressWarnings("unused")
    public void setTID(String tid) {
        setValue("TID", tid);
    }

    public static class Dao extends BaseEntityDao<SCM05_LesseeTreeEntity3> {
        public Dao(Context context) {
            super(context);
        }

        public List<TreeNode> getListOrganizationEntity(Map<String, TreeNode> nodesReferenceMap) {
            List<SCM05_LesseeTreeEntity3> allList = getList(R.string.sql_get_organizations);
            return TreeNode.buildTree(allList
                    , nodesReferenceMap
                    , new TreeNode.OnTreeNodeFieldDataExtractListener<SCM05_LesseeTreeEntity3>() {
                        @Override
                        public String getID(SCM05_LesseeTreeEntity3 tag) {
                            return tag.getTID();
                        }

                        @Override
                        public String getName(SCM05_LesseeTreeEntity3 tag) {
                            return tag.getName();
                        }

                        @Override
                        public String getParentId(SCM05_LesseeTreeEntity3 tag) {
                            return tag.getParentID();
                        }
                    });
        }


        /**
         * Uses the same query resource as getListPerson in SCM05_LesseeTreeEntity2, binding orgId
         * and then the logged-in person's ID. The rows come back as key-value pairs instead of
         * entities.
         */
        public List<KeyValueEntity> getListPerson(String orgId) {
            Cursor cursor = DBHelper.getCursorByArgs(R.string.get_sql_organPerson2,
                    orgId,
                    VSfaConfig.getLastLoginEntity().getPersonID());
            return DBHelper.getKeyValueEntityList(cursor);
        }
    }
}
