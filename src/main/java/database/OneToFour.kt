/*
 * Same ActiveAndroid row shape as OneToEight, cut to four index_num and four check_index columns
 * plus F_I_name, stored in the OneToFour table.
 */
package database

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

@Table(name = "OneToFour")
class OneToFour () : Model() {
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




    /**
     * The quoted column names, not the property names, decide where values are stored.
     */
    @Column(name = "check_index_1")
    var checkIndex1: Int = 0
    @Column(name = "check_index_2")
    var checkIndex2: Int = 0
    @Column(name = "check_index_3")
    var checkIndex3: Int = 0
    @Column(name = "check_index_4")
    var checkIndex4: Int = 0


}
