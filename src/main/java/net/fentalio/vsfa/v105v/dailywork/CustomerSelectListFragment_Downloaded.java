package net.fentalio.vsfa.v105v.dailywork;

import java.util.List;

import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * “今天下载的客户”页：与全部客户页相同，只是列出在线下载到的客户
 */
public class CustomerSelectListFragment_Downloaded extends CustomerSelectListFragment_All {

    @Override
    protected List<CustomerEntity> getListEntity() {
        return InterfaceDownCustomer.getInstance().getDownloadedCustomers();
    }
}
