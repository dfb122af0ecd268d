/*
 * Maps one row of the OneToEight table through ActiveAndroid: an integer under F_I_name, eight
 * index_num columns and eight check_index columns, every one an Int defaulting to 0.
 */
package database

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

/**
 * Rows are stored under this table name, so changing it points the class at a different table.
 */
@Table(name = "OneToEight")
class OneToEight () : Model() {
    @Column(name = "F_I_name")
    var  fiName: Int = 0

    @Column(name = "index_num_1")
    var indexNum1: Int = 0
    @Column(name = "index_num_2")
    var indexNum2: Int = 0
    @Column(name = "index_num_3")
    var indexNum3: Int = 0
    @Column(name = "index_num_4")
    var indexNum4: Int = 0

    @Column(name = "index_num_5")
    var indexNum5: Int = 0
    @Column(name = "index_num_6")
    var indexNum6: Int = 0
    @Column(name = "index_num_7")
    var indexNum7: Int = 0
    @Column(name = "index_num_8")
    var indexNum8: Int = 0




    /**
     * A new instance saved before these are set stores 0 in each column.
     */
    @Column(name = "check_index_1")
    var checkIndex1: Int = 0
    @Column(name = "check_index_2")
    var checkIndex2: Int = 0
    @Column(name = "check_index_3")
    var checkIndex3: Int = 0
    @Column(name = "check_index_4")
    var checkIndex4: Int = 0

    @Column(name = "check_index_5")
    var checkIndex5: Int = 0
    @Column(name = "check_index_6")
    var checkIndex6: Int = 0
    @Column(name = "check_index_7")
    var checkIndex7: Int = 0
    @Column(name = "check_index_8")
    var checkIndex8: Int = 0

}
