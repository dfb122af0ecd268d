/*
 * ActiveAndroid row for the OneToSix table with F_I_name and six each of index_num and check_index
 * integer columns, laid out like OneToFour and OneToEight.
 */
package database

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

/**
 * Every field defaults to 0, so unset columns are saved as zero.
 */
@Table(name = "OneToSix")
class OneToSix () : Model() {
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




    /**
     * check_index_n shares only its number with index_num_n; nothing here ties the two together.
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


}
