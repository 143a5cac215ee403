// Stand-in for MaterialTabs (it.neokree.materialtabs, not served): told when a tab is selected.
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
