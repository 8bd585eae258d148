package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;

/**
 * 组织架构树（MS03_Organization）的一个节点：ID(TID)、名称(Name)、层级、上级与下级
 */
public class OrganizationTreeEntity extends StateRegionTreeEntityV1 implements ITreeNodeEx {

    @Override
    public String getID() {
        return getValue("TID");
    }

    @Override
    public void setID(String id) {
        setValue("TID", id);
    }

    @Override
    public String getName() {
        return getValue("Name");
    }

    @Override
    public void setName(String name) {
        setValue("Name", name);
    }

    @Override
    public ITreeNodeEx getParentNode() {
        return (ITreeNodeEx) getParent();
    }

    @Override
    public void setParentNode(ITreeNodeEx parent) {
        mParent = (StateRegionTreeEntityV1) parent;
    }

    public static class OrganizationEntityDao extends BaseEntityDao<OrganizationTreeEntity> {
        public OrganizationEntityDao(Context context) {
            super(context);
        }

        /** 全部组织，按上下级连成树：找不到上级的为根，层级 0 */
        public List<OrganizationTreeEntity> getListOrganizationEntity() {
            return StateRegionTreeEntityV1.Dao.toTrees(getList(R.string.sql_get_organizations));
        }
    }
}
